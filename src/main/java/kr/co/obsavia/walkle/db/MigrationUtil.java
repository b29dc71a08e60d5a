/*
 * Moves step history kept as JSON under one SharedPreferences key into the DBHelper table,
 * spreading each legacy day over 24 hourly rows. startMigrationDB does the whole pass in order:
 * import the legacy days, add today's hours when the table's newest row is not from today, then
 * blank the preference key so the legacy list reads back empty. Both database writes go through
 * DBHelper.insertList, whose INSERT OR REPLACE means running it again overwrites the same hourly
 * rows instead of adding duplicates.
 */
package kr.co.obsavia.walkle.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kr.co.obsavia.walkle.data.HistoryRecord;
import kr.co.obsavia.walkle.data.HistoryRecordList;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.network.NetworkUtil;
import kr.co.obsavia.walkle.util.ILog;

public class MigrationUtil {

    private static final String PREF_NAME = "step_service_pref";

    private static final String KEY_HISTORY_RECORD = "history_record";

    private Context m_context;
    private DBHelper m_dbHelper;

    public MigrationUtil(Context context) {
        m_context = context;
        // Takes the shared singleton, so this class writes through the same static handle as the
        // rest of the app.
        m_dbHelper = DBHelper.getInstance(context);
    }

    public void startMigrationDB() {
        // DB 마이그레이션 작업 & 데이터 중복 방지를 위한 작업 진행
        // 데이터 중복 방지 => INSERT OR REPLACE 로 사용

        Calendar cal = Calendar.getInstance();

        // migrating data from pref data to DB table
        SharedPreferences pref = m_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // 기존 sharedPreference 에 저장된 기록정보를 DB에 write.
        ArrayList<HistoryRecord> legacy = getHistoryRecordList();
        ILog.e("migrateToNewHistoryDB()");
        // Each legacy day is written as its own transaction of 24 rows.
        if (legacy != null && !legacy.isEmpty()) {
            for (HistoryRecord his : legacy) {
                insertHistoryRecordToNewDB(his);
            }
        }

        // 마지막 기록이 오늘이 아니면 오늘 걸음 수를 시간대별로 기록
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Runs after the import, so if the imported rows already include today, the newest row is
        // from today and today's rows are not added; a record whose date is 0 also leaves
        // mustMigrateToday true.
        HistoryRecord lastHistory = DBHelper.getInstance(m_context).selectLastRecord();
        boolean mustMigrateToday = true;
        if (lastHistory != null && lastHistory.getDate() != 0) {
            String lastHistoryDate = format.format(new Date(lastHistory.getDate()));
            String todayDate = format.format(new Date());
            mustMigrateToday = !lastHistoryDate.equalsIgnoreCase(todayDate);
        }

        if (mustMigrateToday) {
            ArrayList<HistoryRecord> arrHistoryRecords = new ArrayList<>();
            cal = Calendar.getInstance();
            int currentHour = cal.get(Calendar.HOUR_OF_DAY);
            // Today's whole count from the profile goes into the current hour's row and earlier
            // hours get 0, so the day's sum equals that count; at 14:xx, for example, there are 15
            // rows, hours 0 to 13 at 0 and hour 14 holding the total.
            int todayStep = MyProfile.getInstance().getRecordData().getToday();

            for (int hour = 0; hour <= currentHour; hour++) {
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                HistoryRecord newData = new HistoryRecord();
                newData.setDate(cal.getTimeInMillis());
                if (hour == currentHour) {
                    newData.setStep(todayStep);
                } else {
                    newData.setStep(0);
                }
                // Inserting at index 0 puts the newest hour first; insertList writes each row on
                // its own, so the order does not change what is stored.
                arrHistoryRecords.add(0, newData);
            }

            m_dbHelper.insertList(arrHistoryRecords);
        }

        // 기존 SharedPreference의 기록정보 entry는 삭제한다.
        pref = m_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        edit = pref.edit();
        // The key is set to an empty string rather than removed, so a later getHistoryRecordList
        // parses an empty string.
        edit.putString(KEY_HISTORY_RECORD, "");
        edit.commit();

        // for test db data
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초");
        for (HistoryRecord data : m_dbHelper.selectAll()) {
            ILog.e("FROM DB ::: date = " + sdf.format(new Date(data.getDate())) + " / step : " + data.getStep());
        }
    }

    /**
     * Rows go at local hours 0 to 23 of the legacy record's day. 100 steps becomes 24 rows of 100
     * / 24 = 4, which stores 96. 10 steps becomes 10 at hour 0 and 0 for the other 23 hours,
     * because dividing a count under 24 would give 0 per hour.
     */
    private void insertHistoryRecordToNewDB(HistoryRecord legacyData) {
        Calendar cal = Calendar.getInstance();
        ArrayList<HistoryRecord> arrHistoryRecords = new ArrayList<>();
        // 시간별로 분배하는 작업을 진행해야 한다.
        // 24 미만일 경우 0 시에 모두 기록, 그 이상일 경우 24시간에 균등분배
        if (legacyData.getStep() < 24) {
            cal.setTime(new Date(legacyData.getDate()));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            HistoryRecord newData = new HistoryRecord();
            newData.setDate(cal.getTimeInMillis());
            newData.setStep(legacyData.getStep());
            arrHistoryRecords.add(newData);
            for (int hour = 1; hour < 24; hour++) {
                cal.setTime(new Date(legacyData.getDate()));
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                HistoryRecord newData1 = new HistoryRecord();
                newData1.setDate(cal.getTimeInMillis());
                newData1.setStep(0);
                arrHistoryRecords.add(newData1);
            }
        } else {
            int step = legacyData.getStep() / 24;
            for (int hour = 0; hour < 24; hour++) {
                cal.setTime(new Date(legacyData.getDate()));
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                HistoryRecord newData = new HistoryRecord();
                newData.setDate(cal.getTimeInMillis());
                newData.setStep(step);
                arrHistoryRecords.add(newData);
            }
        }

        // for test
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초");
        for (HistoryRecord data : arrHistoryRecords) {
            ILog.e("date = " + sdf.format(new Date(data.getDate())) + " / step : " + data.getStep());
        }

        m_dbHelper.insertList(arrHistoryRecords);
    }

    /**
     * The legacy list is kept newest first, so a matching date at index 0 has its step replaced
     * and any other date is prepended; the whole list is then serialized again with Gson and
     * stored with a synchronous commit.
     */
    private void setHistoryRecord(long date, int step) {
        ArrayList<HistoryRecord> currentList = getHistoryRecordList();
        if (currentList.size() > 0 && currentList.get(0).getDate() == date) {
            currentList.get(0).setStep(step);
        } else {
            HistoryRecord record = new HistoryRecord();
            record.setDate(date);
            record.setStep(step);
            currentList.add(0, record);
        }
        HistoryRecordList listContainer = new HistoryRecordList();
        listContainer.setArrHistory(currentList);

        // UPDATE
        String jsonData = new Gson().toJson(listContainer);
        SharedPreferences pref = m_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(KEY_HISTORY_RECORD, jsonData);
        edit.commit();
    }

    /**
     * A null result from parsing, or a missing inner list, becomes an empty list, so callers never
     * get null.
     */
    public ArrayList<HistoryRecord> getHistoryRecordList() {
        String jsonData = m_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_HISTORY_RECORD, "");
        HistoryRecordList data = NetworkUtil.parse(jsonData, HistoryRecordList.class);
        ArrayList<HistoryRecord> result;
        if (data == null) {
            result = new ArrayList<>();
        } else {
            result = data.getArrHistory();
            if (result == null) {
                result = new ArrayList<>();
            }
        }
        return result;
    }
}
