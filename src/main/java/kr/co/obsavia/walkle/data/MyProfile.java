/*
 * Keeps the signed-in user's profile as a process-wide singleton, saved as JSON in private
 * SharedPreferences. Construction loads the saved profile, or a blank one, and passes it to
 * setMyProfile, which copies the fields in and saves them again, so every setMyProfile call
 * persists. getUpdateProfile merges the device's step counts into a profile received from the
 * server. Being logged in is judged from a non-empty user id, and setLogin and setLogout also
 * notify BaseActivity.
 */
package kr.co.obsavia.walkle.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kr.co.obsavia.walkle.IApplication;
import kr.co.obsavia.walkle.activity.BaseActivity;
import kr.co.obsavia.walkle.network.NetworkUtil;
import kr.co.obsavia.walkle.util.CalendarUtil;
import kr.co.obsavia.walkle.util.ILog;

public class MyProfile extends Profile {

    public interface LoginStateChangedListener {
        void onLogin();
        void onLogout();
    }

    private static MyProfile _sharedInstance = null;
    private static boolean m_bLoggedIn;

    /**
     * Creates the instance on first use, which reads from SharedPreferences, so IApplication's
     * context must already be available.
     */
    public static MyProfile getInstance() {
        if (_sharedInstance == null) {
            synchronized (MyProfile.class) {
                if (_sharedInstance == null) {
                    _sharedInstance = new MyProfile();
                }
            }
        }
        return _sharedInstance;
    }

    /**
     * If nothing parses from the saved JSON, a blank Profile is used. setMyProfile then writes it
     * out at once, so even a first launch leaves a saved profile.
     */
    public MyProfile() {
        Profile profile = getSavedMyProfile();
        if (profile == null) {
            profile = new Profile();
        }

        setMyProfile(profile);
    }

    /**
     * Copies field by field rather than keeping the passed object. Fields not copied here, such as
     * the favourite and Facebook flags, keep their previous values.
     */
    public void setMyProfile(Profile profile) {
        ILog.e("setMyProfile called today = " + profile.getRecordData().getToday());
        super.setUserId(profile.getUserId());
        super.setUserName(profile.getUserName());
        super.setProfileImgUrl(profile.getProfileImgUrl());
        super.setRecordData(profile.getRecordData());
        super.setClosed(profile.isClosed());
        super.setHasFid(profile.isHasFid());
        super.setRcv_yn(profile.getRcv_yn());
        saveMyProfile();
    }

    /**
     * True for any non-empty user id. A null or empty id means no account.
     */
    public boolean canLogin() {
        return getUserId() != null && getUserId().length() > 0;
    }

    public static void setLogin() {
        m_bLoggedIn = true;
        BaseActivity.notifyOnLogin();
    }

    public static void setLogout() {
        m_bLoggedIn = false;
        BaseActivity.notifyOnLogout();
    }

    public static boolean isLoggedIn() {
        return MyProfile.getInstance().canLogin();
    }

    private static final String PREF_MY_PROFILE_NAME = "my_profile_pref";
    private static final String KEY_SAVED_MY_PROFILE = "saved_my_profile";
    private static final String KEY_APP_ALREADY_LAUNCHED = "app_already_launched";


    private SharedPreferences getPref() {
        SharedPreferences pref = IApplication.getContext().getSharedPreferences(PREF_MY_PROFILE_NAME, Context.MODE_PRIVATE);
        return pref;
    }

    private SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    /**
     * Gson serialises this MyProfile with its inherited Profile fields and leaves out static
     * fields such as the singleton and login flag. commit writes synchronously.
     */
    public void saveMyProfile() {
        SharedPreferences.Editor edit = getEditor();
        Gson gson = new Gson();
        String profileJson = gson.toJson(this);
        edit.putString(KEY_SAVED_MY_PROFILE, profileJson);
        edit.commit();
    }

    public Profile getSavedMyProfile() {
        SharedPreferences pref = getPref();
        // A missing key reads as an empty string. The constructor falls back to a blank Profile
        // when this returns null.
        String jsonStr = pref.getString(KEY_SAVED_MY_PROFILE, "");

        return NetworkUtil.parse(jsonStr, Profile.class);
    }

    /**
     * Stays false until setAppAlreadyLaunched runs. It lives in the same preferences file as the
     * profile.
     */
    public boolean isAppAlreadyLaunched() {
        boolean result = getPref().getBoolean(KEY_APP_ALREADY_LAUNCHED, false);
        return result;
    }

    public void setAppAlreadyLaunched() {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(KEY_APP_ALREADY_LAUNCHED, true);
        edit.commit();
    }

    /**
     * 서버로부터 받은 Profile에 걸음수를 업데이트하여 리턴한다.
     */
    public static Profile getUpdateProfile(Profile serverProfile) {
        RecordData deviceRecord = MyProfile.getInstance().getRecordData();
        RecordData serverRecord = serverProfile.getRecordData();

        // When the device already has an update date, or the server has none, the device's record
        // replaces the server's record as a whole, with no adding.
        if (!deviceRecord.getUpdateDate().isEmpty() || serverRecord.getUpdateDate().isEmpty()) {
            ILog.d("No update");
            ILog.d("No update / today = " + deviceRecord.getToday());
            serverProfile.setRecordData(deviceRecord);
        } else {
            Calendar cal = Calendar.getInstance();
            Date todayDate = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // The date is read as a yyyyMMdd integer so that dates compare as plain numbers.
            int today = Integer.valueOf(sdf.format(todayDate));

            // 서버 업데이트 날짜(yyyyMMddHHmmss)는 UTC 기준으로 파싱한 뒤 로컬 날짜로 변환한다.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date serverUpdateDateUTC = null;
            try {
                serverUpdateDateUTC = utcFormat.parse(serverRecord.getUpdateDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // An update date that does not parse counts as long past: today and this week stay the device's.
            int updateDate = serverUpdateDateUTC == null ? 0 : Integer.valueOf(sdf.format(serverUpdateDateUTC));

            // The range test below treats these bounds as the same kind of yyyyMMdd integer as
            // updateDate.
            int firstDateOfWeek = CalendarUtil.getFirstDateOfWeek();
            int lastDateOfWeek = CalendarUtil.getLastDateOfWeek();

            // Example: server today 3000 with device today 500 gives 3500. The week and total
            // values are added the same way.
            if (today == updateDate) {
                //2-1. 터치가 오늘에 발생했으면 -> 오늘 + 오늘과 이번주와 토탈
                ILog.d("update at today");
                serverRecord.setToday(serverRecord.getToday() + deviceRecord.getToday());
                serverRecord.setThisWeek(serverRecord.getThisWeek() + deviceRecord.getThisWeek());
                serverRecord.setTotal(serverRecord.getTotal() + deviceRecord.getTotal());
            } else if (updateDate >= firstDateOfWeek && updateDate <= lastDateOfWeek) {
                //1. 오늘은 아니며 이번주에 발생했으면 -> 오늘 푸시 / 이번주 + / 토탈 +
                ILog.d("update at this week");
                serverRecord.setToday(deviceRecord.getToday()); // 푸시다!!!
                serverRecord.setThisWeek(serverRecord.getThisWeek() + deviceRecord.getThisWeek());
                serverRecord.setTotal(serverRecord.getTotal() + deviceRecord.getTotal());
            } else {
                //3. 이번주도 아닌데 지나갔음 -> 오늘 푸시 / 이번주 푸시 / 토탈 +
                ILog.d("update at past week");
                serverRecord.setToday(deviceRecord.getToday());
                serverRecord.setThisWeek(deviceRecord.getThisWeek());
                serverRecord.setTotal(serverRecord.getTotal() + deviceRecord.getTotal());
            }

            //디바이스든 서버것이든 BestRecord는 더 큰걸로 저장한다.
            String[] serverBestSplit = serverRecord.getBestRecord().split(";");
            int serverBestStep = 0;
            if (serverBestSplit.length > 1) {
                try {
                    serverBestStep = Integer.valueOf(serverBestSplit[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String[] localBestSplit = deviceRecord.getBestRecord().split(";");
            int deviceBestStep = 0;
            if (localBestSplit.length > 1) {
                try {
                    deviceBestStep = Integer.valueOf(localBestSplit[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Ties go to the device, so when neither value parses (0 ≥ 0) the device's best record
            // is kept.
            if (deviceBestStep >= serverBestStep) {
                serverRecord.setBestRecord(deviceRecord.getBestRecord());
            }

            // serverRecord is the object already inside serverProfile and was changed in place. It
            // is set again here before the profile is returned.
            serverProfile.setRecordData(serverRecord);
        }

        return serverProfile;
    }
}
