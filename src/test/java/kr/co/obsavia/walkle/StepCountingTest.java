/*
 * Robolectric tests for step counting and record upload. Sensor events reach either the running
 * app's listeners, through the shadow SensorManager, or a bare StepDetector. The results are read
 * back from the local database, MyProfile, notifications, shown texts and the server record. The
 * upload tests seed a logged-in profile with logIn(), trigger the service with a boot or unlock
 * broadcast, and then advance the main looper's clock.
 */
package kr.co.obsavia.walkle;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kr.co.obsavia.walkle.data.HistoryRecord;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.db.DBHelper;
import kr.co.obsavia.walkle.sensor.StepDetector;
import kr.co.obsavia.walkle.sensor.StepListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 2 (step counting) and 4 (record upload). */
@RunWith(RobolectricTestRunner.class)
public class StepCountingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    @Rule
    public final AppHarness.EachTest fresh = new AppHarness.EachTest();

    @Test
    public void counterStepsAreStoredNotifiedAndShownOnTheMainScreen() throws Exception {
        // Reporting both step features and adding a counter sensor makes the app count with the
        // hardware counter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        FragmentActivity main = (FragmentActivity) AppHarness.launch().get();
        View pager = main.findViewById(R.id.MainActivity_ViewPager);

        // The first total, 5000, is the base. The next two add 400 and 600, which makes 1000 steps
        // today.
        for (float total : new float[] {5000, 5400, 6000}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {total}).build());
        }

        HistoryRecord last = DBHelper.getInstance(app).selectLastRecord();
        // The last local record holds the 1000 steps under the current hour.
        assertEquals(1000, last.getStep());
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), last.getHour());
        RecordData record = MyProfile.getInstance().getSavedMyProfile().getRecordData();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // A new account's first 1000 steps fill every period. The best record is today's date and
        // its count joined by a semicolon.
        assertEquals(asList(1000, 1000, 1000, today + ";1000"),
                asList(record.getToday(), record.getThisWeek(), record.getTotal(), record.getBestRecord()));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("1000 steps", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // 1000 steps are shown as 0.7 km and 30.0 kcal.
        assertEquals("0.7 km / 30.0 kcal", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The main page updates asynchronously, so the test waits for the new count.
        AppHarness.waitUntil(() -> AppHarness.shownTexts(pager).contains("1,000"));
        assertEquals(asList("Today", "1,000", "0.7 km\n30.0 kcal"), AppHarness.shownTexts(pager));

        // My profile's header follows too, also once its view has been destroyed and made again.
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment profile = fragments.findFragmentById(R.id.SlidingMenuActivity_LeftMenuTarget);
        // Detaching and reattaching destroys and rebuilds the fragment's view. The next total,
        // 6500, is 1500 above the base of 5000.
        fragments.beginTransaction().detach(profile).commitNow();
        fragments.beginTransaction().attach(profile).commitNow();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {6500}).build());
        // Opening the left drawer and drawing lays out the header so its texts can be read.
        main.findViewById(R.id.TopNavigationLayout_LeftBtn).performClick();
        AppHarness.drawFrames(pager);
        View header = main.findViewById(R.id.ProfileHeaderView_StepPager);
        AppHarness.waitUntil(() -> AppHarness.shownTexts(header).contains("1,500"));
    }

    @Test
    public void stepCounterCountsTheDifferenceFromItsBase() {
        // The first total is the base; a lower total (after a reboot) is a new base.
        float[][] totals = {{0, 100}, {0, 103}, {0, 103}, {0, 110}, {0, 5}, {0, 9}};
        // Traced: 100 is the base (0). 103 gives 3, and a repeat adds nothing. 110 gives 10. 5 is
        // lower, so it becomes the new base and the count stays 10. 9 adds 4, making 14.
        assertEquals(asList(0, 3, 3, 10, 10, 14), steps(Sensor.TYPE_STEP_COUNTER, totals));
    }

    @Test
    public void accelerometerCountsOneStepPerPeak() {
        // {ms, x, y, z}: a step is a peak of |a| above g + 2 (11.8); |a| must fall below g + 0.5 (10.3)
        // before the next peak, and a peak within 250 ms of the last step is the same shake.
        float[][] events = {{0, 0, 0, 9.8f}, {100, 7, 7, 7}, {150, 0, 0, 13}, {200, 0, 0, 10},
                {300, 0, 0, 12.5f}, {400, 0, 0, 9.5f}, {700, 0, 0, 12.5f}, {750, 0, 0, 11},
                {800, 0, 0, 12.5f}, {850, 0, 0, 9}, {950, 0, 0, 12.5f}};
        // Traced: {7,7,7} has a magnitude of 12.1, so it counts as step 1. 13 comes before any
        // fall below 10.3. The 12.5 at 300 ms is within 250 ms of the step at 100. 700 ms is step
        // 2. The 12.5 at 800 follows no fall, since 11 is too high. After the 9, the peak at 950
        // ms, 250 ms after the last step, is step 3.
        assertEquals(asList(0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 3), steps(Sensor.TYPE_ACCELEROMETER, events));
    }

    @Test
    public void loggedInServiceUploadsTheRecordWhenCreatedAndEvery15Minutes() throws Exception {
        // The logged-in account starts with 0 steps today and no upload time.
        String id = logIn(0, "");
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // After a reboot the receiver starts the service alone, without the main screen.
        AppHarness.idle();
        // The boot receiver only asks for the service, and startRequestedServices starts it
        // without any screen.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHarness.idle();
        AppHarness.startRequestedServices();

        // The upload time is filled only after the upload is answered. The saved profile then
        // keeps the server's time.
        AppHarness.waitUntil(() -> !MyProfile.getInstance().getRecordData().getUpdateDate().isEmpty());
        JSONObject held = serverRecord(id);
        assertEquals(0, held.getInt("today_record"));
        assertEquals(held.getString("updateDate"), MyProfile.getInstance().getSavedMyProfile().getRecordData().getUpdateDate());

        // One step on a phone without a step counter (accelerometer), then the next upload.
        for (float z : new float[] {13, 9}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(System.nanoTime()).setValues(new float[] {0, 0, z}).build());
        }
        // The step is not uploaded at once.
        assertEquals(0, serverRecord(id).getInt("today_record"));
        // Moving the main looper's clock 15 minutes ahead runs the periodic upload.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.MINUTES);
        AppHarness.waitUntil(() -> serverRecord(id).getInt("today_record") == 1);
    }

    @Test
    public void unlockUploadsOnlyWhenTheLastUploadIsOlderThan26Minutes() throws Exception {
        // 25 minutes is within 26, so unlocking sends nothing. The server's time stays empty and
        // the local time is unchanged.
        String recent = utcMinutesAgo(25);
        String id = logIn(321, recent);
        AppHarness.idle();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHarness.idle();
        AppHarness.awaitRequests();
        assertEquals("", serverRecord(id).getString("updateDate"));
        assertEquals(recent, MyProfile.getInstance().getRecordData().getUpdateDate());

        // 27 minutes is older than 26, so the next unlock uploads the 321 steps and takes the
        // server's new time.
        String old = utcMinutesAgo(27);
        MyProfile.getInstance().getRecordData().setUpdateDate(old);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHarness.waitUntil(() -> !old.equals(MyProfile.getInstance().getRecordData().getUpdateDate()));
        JSONObject held = serverRecord(id);
        assertEquals(321, held.getInt("today_record"));
        assertEquals(held.getString("updateDate"), MyProfile.getInstance().getSavedMyProfile().getRecordData().getUpdateDate());
    }

    /** Feeds {ms, values...} events to a StepDetector and lists the steps counted after each. */
    private static List<Integer> steps(int sensorType, float[][] events) {
        // A one-element array lets the anonymous listener add to the count.
        final int[] count = {0};
        StepDetector detector = new StepDetector();
        detector.addStepListener(new StepListener() {
            @Override
            public void passValue() {
            }

            @Override
            public void onStep(int numSteps) {
                count[0] += numSteps;
            }
        });
        Sensor sensor = ShadowSensor.newInstance(sensorType);
        List<Integer> totals = new ArrayList<Integer>();
        for (float[] e : events) {
            // Milliseconds become the nanosecond timestamp, and the values after the first element
            // are the sensor readings.
            detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp((long) e[0] * 1000000L)
                    .setValues(Arrays.copyOfRange(e, 1, e.length)).build());
            totals.add(count[0]);
        }
        return totals;
    }

    private static String utcMinutesAgo(int minutes) {
        // The minutes are multiplied by a long so the millisecond offset stays in long arithmetic.
        // The result is formatted with the server's time format.
        return AppHarness.serverTime(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** Signs up on the server (test setup) and keeps the account as my profile, as a login does. */
    private String logIn(int today, String updateDate) throws Exception {
        Profile me = new Profile();
        me.setUserId(AppHarness.api("join", "mail", "walker@example.com", "pw", "c2VjcmV0", "name", "Walker").getString("id"));
        // Today, this week and the total are all set to today's count, the best record is empty,
        // and the upload time is as given.
        me.getRecordData().setRecordData(today, today, today, "", updateDate);
        MyProfile.getInstance().setMyProfile(me);
        return me.getUserId();
    }

    private JSONObject serverRecord(String id) throws Exception {
        // Reads the record object from the server's answer for this account.
        return AppHarness.api("getMyProfile", "id", id).getJSONObject("record");
    }

}
