/*
 * Keeps walking step records in one SQLite table, one row per record timestamp; each row also
 * stores the start of its week (Sunday) and of its month, so the same data can be summed per day,
 * week or month. getInstance creates a single process-wide helper and keeps the writable handle in
 * the static db field, which almost every insert and query then uses. The insert methods work out
 * the week and month columns in Java and use INSERT OR REPLACE, so writing a timestamp that is
 * already stored replaces that row. The read methods return raw rows, per-day sums with empty days
 * filled as zero, the lists of days, weeks or months that have data, or step totals that fall back
 * to an error value.
 */
package kr.co.obsavia.walkle.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kr.co.obsavia.walkle.data.HistoryRecord;
import kr.co.obsavia.walkle.util.ILog;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Returned by the int total queries in place of a step count when reading the cursor throws.
     */
    public static final int DB_ERROR = -9090;
    /**
     * Returned by selectBestRecord when reading the cursor fails; it has the same date;step shape
     * as a normal result.
     */
    public static final String DB_ERROR_BEST_RECORD = "19700101;0";
    private static final String DB_NAME = "Walkle.db";
    private static final int DB_VERSION = 1;

    private static DBHelper INSTANCE;

    /**
     * Shared by every instance and set only by getInstance and open, so a DBHelper built with the
     * public constructor still reads and writes through this handle.
     */
    private static SQLiteDatabase db;

    /**
     * Builds the helper on the application context, so a static reference does not hold an
     * activity, and opens the writable database once; later calls return the same instance and
     * ignore their context argument.
     */
    public static DBHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DBHelper(context.getApplicationContext());
            db = INSTANCE.getWritableDatabase();
        }
        return INSTANCE;
    }

    /**
     * Needs getInstance to have run first, since it reads both INSTANCE and db; it reopens the
     * shared handle only when that handle is closed.
     */
    public void open() {
        if (!db.isOpen()) {
            db = INSTANCE.getWritableDatabase();
        }
    }

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The UNIQUE constraint is on the text column date, not date_long, so uniqueness works to
        // the second on the local text form; week and month hold the first day of the row's week
        // and month as text, with the matching millis in the *_long columns.
        String query = "CREATE TABLE tbl_history_records ";
        query += "(_id INTEGER PRIMARY KEY AUTOINCREMENT";
        query += ", date_long LONG NOT NULL";
        query += ", date DATE NOT NULL";
        query += ", step INTEGER";
        query += ", week_long LONG NOT NULL";
        query += ", week DATE NOT NULL";
        query += ", month_long LONG NOT NULL";
        query += ", month DATE NOT NULL";
        query += ", UNIQUE(date)";
        query += ");";

        db.execSQL(query);
    }

    /**
     * With DB_VERSION at 1 this is never called, so there is nothing to migrate yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Uses this helper's own getWritableDatabase rather than the static handle; it removes every
     * row but keeps the table.
     */
    public void clearHistoryRecordTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM tbl_history_records");
    }

    public void insertList(ArrayList<HistoryRecord> arrHistoryRecords) {
        try {
            // All rows go into one transaction: if any insert throws SQLException, the exception
            // is printed and endTransaction runs without setTransactionSuccessful, so the whole
            // list rolls back, not just the failing row.
            db.beginTransaction();
            for (HistoryRecord record : arrHistoryRecords) {
                SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                String query = "INSERT OR REPLACE INTO tbl_history_records (date_long, date, step, week_long, week, month_long, month) VALUES ";
                // Values are written into the SQL text: date_long is the raw millis, and date is
                // the same instant as local yyyy-MM-dd HH:mm:ss text, which is what UNIQUE(date)
                // and INSERT OR REPLACE match on.
                query += "(" + record.getDate() + ", '" + sdf.format(record.getDate()) + "', " + record.getStep();

                Calendar cal = Calendar.getInstance();
                // 해당 week 데이터
                cal.setTime(new Date(record.getDate()));
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so moving back DAY_OF_WEEK - 1
                // days lands on that week's Sunday; a Wednesday (4), for example, moves back 3
                // days.
                cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) + 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy-MM-dd");
                query += ", " + cal.getTimeInMillis() + ", '" + sdf1.format(cal.getTime()) + "'";
                // 해당 month 데이터
                cal.setTime(new Date(record.getDate()));
                // The calendar is reset to the record's own time first, because the week step
                // moved it; day 1 at midnight then gives the start of the month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                SimpleDateFormat sdf2 = new SimpleDateFormat ("yyyy-MM-dd");
                query += ", " + cal.getTimeInMillis() + ", '" + sdf2.format(cal.getTime()) + "');";

                db.execSQL(query);
                ILog.e("query = " + query);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the same row as one pass of insertList's loop, but without a transaction, so an
     * SQLException from execSQL reaches the caller.
     */
    public void insertRecord(HistoryRecord record) {
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        String query = "INSERT OR REPLACE INTO tbl_history_records (date_long, date, step, week_long, week, month_long, month) VALUES ";
        query += "(" + record.getDate() + ", '" + sdf.format(record.getDate()) + "', " + record.getStep();

        Calendar cal = Calendar.getInstance();
        // 해당 week 데이터
        cal.setTime(new Date(record.getDate()));
        cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) + 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy-MM-dd");
        query += ", " + cal.getTimeInMillis() + ", '" + sdf1.format(cal.getTime()) + "'";
        // 해당 month 데이터
        cal.setTime(new Date(record.getDate()));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        SimpleDateFormat sdf2 = new SimpleDateFormat ("yyyy-MM-dd");
        query += ", " + cal.getTimeInMillis() + ", '" + sdf2.format(cal.getTime()) + "');";

        db.execSQL(query);
    }

    public ArrayList<HistoryRecord> selectAll() {
        return selectHistoryRecordList("");
    }

    /**
     * where is pasted between the table name and ORDER BY, so it must be empty or a full clause
     * starting with WHERE; rows come oldest first, and only date_long and step are read.
     */
    public ArrayList<HistoryRecord> selectHistoryRecordList(String where) {
        ArrayList<HistoryRecord> arrResult = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT date_long, date, step FROM tbl_history_records " + where + " ORDER BY date_long ASC", null);
        try {
            while (cursor.moveToNext()) {
                long date_long = cursor.getLong(0);
                int step = cursor.getInt(2);

                HistoryRecord record = new HistoryRecord();
                record.setDate(date_long);
                record.setStep(step);
                arrResult.add(record);
            }
        } finally {
            if (cursor != null) {
                cursor.close();       // cursor는 항상 닫아준다
            }
        }

        return arrResult;
    }

    /**
     * LIMIT 1 with date_long DESC gives the newest row; on an empty table the loop never runs and
     * a HistoryRecord with no setters called is returned, never null.
     */
    public HistoryRecord selectLastRecord() {
        String query = "SELECT date_long, date, step FROM tbl_history_records ORDER BY date_long DESC LIMIT 1";

        HistoryRecord result = new HistoryRecord();

        Cursor cursor = db.rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                long date_long = cursor.getLong(0);
                int step = cursor.getInt(2);
                result.setDate(date_long);
                result.setStep(step);
            }
        } finally {
            if (cursor != null) {
                cursor.close();       // cursor는 항상 닫아준다
            }
        }
        return result;
    }

    /**
     * Always builds seven entries, one per day from the given start, and each day runs its own
     * query. date_long in a result comes from one row of that day's group. A day with no rows gets
     * a zero-step record dated at the loop calendar's current time, so the list has no gaps.
     */
    public ArrayList<HistoryRecord> selectHistoryRecordListByWeekSpan(Calendar currentWeekStartDate) {
        ArrayList<HistoryRecord> result = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentWeekStartDate.getTimeInMillis());
        for (int i = 0; i < 7; i++) {
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            String query = "SELECT date_long, sum(step) FROM tbl_history_records ";
            // DATE(date) drops the time, so the comparison matches every hourly row of that day;
            // GROUP BY returns at most one row.
            query += "WHERE DATE(date) = '" + sdf.format(cal.getTime()) + "' GROUP BY date(date);";
            ILog.e("query = " + query);

            HistoryRecord record = null;
            Cursor cursor = db.rawQuery(query, null);
            try {
                while (cursor.moveToNext()) {
                    record = new HistoryRecord();

                    long date_long = cursor.getLong(0);
                    int step = cursor.getInt(1);
                    record.setDate(date_long);
                    record.setStep(step);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();       // cursor는 항상 닫아준다
                }
            }


            if (record == null) {
                record = new HistoryRecord();
                record.setStep(0);
                record.setDate(cal.getTimeInMillis());
            }
            result.add(record);
            ILog.e("date? = " + sdf.format(new Date(record.getDate())) + " / step? = " + record.getStep());

            // Adding one DAY_OF_MONTH rolls over month and year ends; Jan 31 plus one day is Feb
            // 1.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        return result;
    }

    /**
     * Uses the same per-day summing and zero-filling as the week version, but runs for as many
     * days as the start date's month has, taken from getActualMaximum (28 to 31, e.g. 29 for
     * February in a leap year). It counts from the given calendar, so a start other than day 1
     * runs past the end of the month.
     */
    public ArrayList<HistoryRecord> selectHistoryRecordListByMonth(Calendar currentMonthStartDate) {
        ArrayList<HistoryRecord> result = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentMonthStartDate.getTimeInMillis());
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= maxDay; i++) {
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            String query = "SELECT date_long, sum(step) FROM tbl_history_records ";
            query += "WHERE DATE(date) = '" + sdf.format(cal.getTime()) + "' GROUP BY date(date);";
            ILog.e("query = " + query);

            HistoryRecord record = null;
            Cursor cursor = db.rawQuery(query, null);
            try {
                while (cursor.moveToNext()) {
                    record = new HistoryRecord();

                    long date_long = cursor.getLong(0);
                    int step = cursor.getInt(1);
                    record.setDate(date_long);
                    record.setStep(step);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();       // cursor는 항상 닫아준다
                }
            }

            if (record == null) {
                record = new HistoryRecord();
                record.setStep(0);
                record.setDate(cal.getTimeInMillis());
            }
            result.add(record);
            ILog.e("date? = " + sdf.format(new Date(record.getDate())) + " / step? = " + record.getStep());

            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        return result;
    }

    /**
     * Grouping on the day part of date leaves one row per day that has data; its date_long comes
     * from one row of that day, so the time of day is not fixed.
     */
    public ArrayList<Date> selectHistoryExistsDateList() {
        String query = "SELECT date_long FROM tbl_history_records GROUP BY date(date) ORDER BY date_long ASC";

        ArrayList<Date> arrResult = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                long date_long = cursor.getLong(0);
                arrResult.add(new Date(date_long));
            }
        } finally {
            if (cursor != null) {
                cursor.close();       // cursor는 항상 닫아준다
            }
        }

        return arrResult;
    }

    /**
     * Every row in a week shares the same week value, so grouping gives one entry per week with
     * data, returned as the Sunday-start millis stored at insert time.
     */
    public ArrayList<Date> selectHistoryExistsWeekList() {
        String query = "SELECT week_long FROM tbl_history_records GROUP BY date(week) ORDER BY week_long ASC";

        ArrayList<Date> arrResult = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                long week_long = cursor.getLong(0);
                arrResult.add(new Date(week_long));
            }
        } finally {
            if (cursor != null) {
                cursor.close();       // cursor는 항상 닫아준다
            }
        }

        return arrResult;
    }

    /**
     * Works like the week list, but each entry is the first-of-month millis stored at insert time.
     */
    public ArrayList<Date> selectHistoryExistsMonthList() {
        String query = "SELECT month_long FROM tbl_history_records GROUP BY date(month) ORDER BY month_long ASC";

        ArrayList<Date> arrResult = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                long month_long = cursor.getLong(0);
                arrResult.add(new Date(month_long));
            }
        } finally {
            if (cursor != null) {
                cursor.close();       // cursor는 항상 닫아준다
            }
        }

        return arrResult;
    }

    /**
     * Sums today's rows, with today taken in the default time zone; if reading fails, the error
     * goes to Crashlytics and DB_ERROR is returned, and the finally block still closes the cursor.
     */
    public int selectTodayRecord() {
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
        String today = sdf.format(new Date());

        String query = "SELECT sum(step) FROM tbl_history_records WHERE date(date) = '" + today + "'";
        ILog.e("query = " + query);
        Cursor cursor = db.rawQuery(query, null);
        try {
            int step = 0;
            while (cursor.moveToNext()) {
                step = cursor.getInt(0);
            }
            return step;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return DB_ERROR;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The window runs from this week's Sunday to Saturday, with both ends included by BETWEEN; run
     * on Tuesday the 10th (DAY_OF_WEEK 3), it goes back 2 days to Sunday the 8th and ends on
     * Saturday the 14th.
     */
    public int selectThisWeekRecord() {
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) + 1);
        String dateOfWeekStart = sdf.format(cal.getTime());

        cal.add(Calendar.DAY_OF_MONTH, 6);
        String dateOfWeekEnd = sdf.format(cal.getTime());

        String query = "SELECT sum(step) FROM tbl_history_records WHERE DATE(date) between strftime('%Y-%m-%d', '" + dateOfWeekStart + "') AND strftime('%Y-%m-%d', '" + dateOfWeekEnd + "')";

        Cursor cursor = db.rawQuery(query, null);
        try {
            int step = 0;
            while (cursor.moveToNext()) {
                step = cursor.getInt(0);
            }
            return step;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return DB_ERROR;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sums every row in the table; a failure returns DB_ERROR, as in the other totals.
     */
    public int selectTotalRecord() {
        String query = "SELECT sum(step) FROM tbl_history_records";

        Cursor cursor = db.rawQuery(query, null);
        try {
            int step = 0;
            while (cursor.moveToNext()) {
                step = cursor.getInt(0);
            }
            return step;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return DB_ERROR;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // return 값은 yyyyMMdd;step
    public String selectBestRecord() {
        // Sums steps per day and keeps the day with the highest total; date is read as the stored
        // text of one row from that day.
        String query = "SELECT sum(step) AS step_sum, date FROM tbl_history_records GROUP BY date(date) ORDER BY step_sum DESC LIMIT 1";

        Cursor cursor = db.rawQuery(query, null);
        int step = 0;
        String date = "";
        try {
            while (cursor.moveToNext()) {
                step = cursor.getInt(0);
                date = cursor.getString(1);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return DB_ERROR_BEST_RECORD;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Parses the local text, then formats in UTC and parses back in UTC, which gives the same
        // instant, so sdf1 in the default zone prints the stored calendar day as yyyyMMdd. On an
        // empty table date stays empty, the parse throws and is printed, and the result is ";0".
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        try {
            Date parsedDate = sdf.parse(date);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date utcDate = sdf.parse(sdf.format(parsedDate));
            SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyyMMdd");
            date = sdf1.format(utcDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date + ";" + step;
    }
}
