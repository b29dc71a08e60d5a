/*
 * Drives the main screen through launches: the four step pages built from a saved profile, the
 * optional and forced update, moving stored legacy history into hourly database rows, reloading a
 * logged-in profile from the server, and the button and broadcasts that stop and restart
 * StepService. The rule gives each test a fresh server and cleared singletons; a test needing a
 * second start calls freshApp again. Distance and kcal follow 0.7 m and 0.03 kcal per step: 1,234
 * steps give 863.8 m, shown as 0.9 km, and 37.0 kcal.
 */
package kr.co.obsavia.walkle;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.obsavia.walkle.data.HistoryRecord;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.db.DBHelper;
import kr.co.obsavia.walkle.sensor.StepService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Jobs 1 (start) and 3 (start/stop toggle, restart after boot or update). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AppHarness.EachTest fresh = new AppHarness.EachTest();

    @Test
    public void startShowsTheFourStepPagesAndStartsTheServiceOnFirstLaunchOnly() throws Exception {
        // Today, week, total and best-record values saved before launch; the best-record string
        // holds a day and a step count separated by a semicolon.
        MyProfile.getInstance().getRecordData().setRecordData(1234, 5678, 100000, "20240315;23456", "");
        MyProfile.getInstance().saveMyProfile();
        Activity main = AppHarness.launch().get();

        assertTrue(AppHarness.shownTexts(main.getWindow().getDecorView()).containsAll(asList("My", "Walkle", "Rank")));
        ViewPager pager = main.findViewById(R.id.MainActivity_ViewPager);
        assertEquals(asList("Today", "1,234", "0.9 km\n37.0 kcal"), AppHarness.shownTexts(pager));
        // The bottom button moves the pager to its next page, which shown lets settle by drawing
        // frames.
        main.findViewById(R.id.MainActivity_BottomBtn).performClick();
        assertEquals(asList("This week", "5,678", "4.0 km\n170.3 kcal"), shown(pager));
        pager.setCurrentItem(2);
        assertEquals(asList("Total", "100,000", "70.0 km\n3000.0 kcal"), shown(pager));
        pager.setCurrentItem(3);
        // The best-record page splits the saved string into a formatted day and 23,456 steps:
        // 23456 × 0.7 = 16419 m, shown as 16.4 km, and 23456 × 0.03 = 703.7 kcal.
        assertEquals(asList("Best record", "2024.03.15", "23,456", "16.4 km\n703.7 kcal"), shown(pager));

        // First launch: the service runs and the button offers to stop it.
        assertTrue(StepService.getInstance() != null && StepService.isServiceRunning());
        assertEquals("Stop", ((Button) main.findViewById(R.id.MainActivity_ServiceBtn)).getText().toString());

        // The next start of the app (a new process) leaves the service alone.
        AppHarness.freshApp();
        // freshApp above cleared the static singletons but not stored preferences or the database,
        // so this launch is a later start, not a first one.
        main = AppHarness.launch().get();
        assertNull(StepService.getInstance());
        assertEquals("Start", ((Button) main.findViewById(R.id.MainActivity_ServiceBtn)).getText().toString());
    }

    @Test
    public void newerVersionOffersTheUpdateAndAForcedUpdateExits() throws Exception {
        // A latest version above the app's own makes the start show the update dialog; forced is
        // off, so it can be declined.
        fresh.server.setLatestVersion("2.0.0", false);
        Activity main = AppHarness.launch().get();
        Dialog dialog = latestDialog(null);
        assertEquals(asList("Update", "Version 2.0.0 is available.", "Cancel", "Update"),
                AppHarness.shownTexts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.CustomDialog_ButtonPositive).performClick();
        // The positive button opens the store page through an ACTION_VIEW intent, which
        // Robolectric only records.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=kr.co.obsavia.walkle"), store.getData());
        assertFalse(dialog.isShowing());
        // The optional update leaves the process running.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A second start with forced on; latestDialog waits for a dialog other than the first one.
        AppHarness.freshApp();
        fresh.server.setLatestVersion("2.0.0", true);
        AppHarness.launch();
        Dialog forced = latestDialog(dialog);
        assertEquals("Version 2.0.0 is available.", AppHarness.shownTexts(forced.getWindow().getDecorView()).get(1));
        forced.findViewById(R.id.CustomDialog_ButtonNegative).performClick();
        // Declining the forced update kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void legacyHistoryIsSpreadOverHourlyRowsAndTodayIsKept() throws Exception {
        Calendar day = Calendar.getInstance();
        // Two legacy entries a day apart, stored as JSON under history_record in
        // step_service_pref, the form the app migrates on start.
        day.set(2020, Calendar.MARCH, 10, 15, 30, 0);
        long march10 = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        app.getSharedPreferences("step_service_pref", 0).edit().putString("history_record",
                "{\"arrHistory\":[{\"date\":" + march10 + ",\"step\":5000},{\"date\":" + day.getTimeInMillis() + ",\"step\":10}]}")
                .commit();
        // Today's count in the profile ends up as the row for the current hour.
        MyProfile.getInstance().getRecordData().setToday(1234);
        MyProfile.getInstance().saveMyProfile();

        AppHarness.launch();

        List<String> rows = new ArrayList<String>();
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (HistoryRecord record : DBHelper.getInstance(app).selectAll()) {
            rows.add(hour.format(record.getDate()) + "=" + record.getStep());
        }
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // 24 rows per legacy day, plus one for each hour of today from 00:00 through the current
        // hour.
        assertEquals(48 + nowHour + 1, rows.size());
        for (int h = 0; h < 24; h++) {
            // 5000 steps spread evenly give 5000 / 24 = 208 per hour, rounded down, so 4,992
            // remain; the second day's 10 steps stay in its first hour.
            assertTrue(rows.contains(String.format("2020-03-10 %02d:00=208", h)));
            assertTrue(rows.contains(String.format("2020-03-11 %02d:00=%d", h, h == 0 ? 10 : 0)));
        }
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime())
                + String.format(" %02d:00=1234", nowHour), rows.get(rows.size() - 1));
        // The legacy entry is left as an empty string rather than removed.
        assertEquals("", app.getSharedPreferences("step_service_pref", 0).getString("history_record", null));
        // The service reads the totals back from the rows.
        Profile saved = MyProfile.getInstance().getSavedMyProfile();
        assertEquals(1234, saved.getRecordData().getToday());
        // Total = 4,992 + 10 + 1,234 = 6,236; the best record is the first legacy day with its
        // 4,992 steps.
        assertEquals(4992 + 10 + 1234, saved.getRecordData().getTotal());
        assertEquals("20200310;4992", saved.getRecordData().getBestRecord());
    }

    @Test
    public void loggedInStartReloadsMyProfileFromTheServer() throws Exception {
        Profile saved = new Profile();
        // Registers an account through the server's join call to get a user id it knows; the
        // locally saved profile carries an older name.
        saved.setUserId(AppHarness.api("join", "mail", "walker@example.com", "pw", "c2VjcmV0", "name", "Walker").getString("id"));
        saved.setUserName("Old name");
        MyProfile.getInstance().setMyProfile(saved);

        Activity main = AppHarness.launch().get();
        // The logged-in start fetches the profile from the server and saves it; the test waits
        // until the server's name has been saved.
        AppHarness.waitUntil(() -> "Walker".equals(MyProfile.getInstance().getSavedMyProfile().getUserName()));
        main.findViewById(R.id.TopNavigationLayout_LeftBtn).performClick();
        // shown draws frames so the drawer finishes opening before its texts are read.
        List<String> drawer = shown(main.findViewById(R.id.SlidingMenuActivity_LeftMenuTarget));
        assertTrue(drawer.toString(), drawer.contains("Walker"));
        assertFalse(drawer.contains("Log in or sign up"));
    }

    @Test
    public void serviceButtonStopsAndStartsTheServiceAndTheChoicePersists() throws Exception {
        Activity main = AppHarness.launch().get();
        Button button = main.findViewById(R.id.MainActivity_ServiceBtn);
        StepService service = StepService.getInstance();
        IApplication application = (IApplication) main.getApplication();

        button.performClick();
        // The first click on the running service makes it stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(StepService.isServiceRunning());
        // The button switches to Start with its own colours, and the choice is stored in the
        // application.
        assertButton(button, "Start", 0xFF0F338B, 0xFFF2F2F2);
        assertFalse(application.isServiceRunningAtLast());

        button.performClick();
        // The second click requests StepService again; Robolectric records the start without
        // creating the service.
        assertEquals(StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertButton(button, "Stop", 0xFFFFFFFF, 0xFF0F338B);
        assertTrue(application.isServiceRunningAtLast());
    }

    @Test
    public void bootOrAppUpdateRestartsTheServiceOnlyWhenItWasRunning() throws Exception {
        IApplication application = (IApplication) app;
        AppHarness.idle();
        // Robolectric registers manifest receivers by their actions only, so no package: data here.
        for (String action : asList(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_PACKAGE_REPLACED)) {
            // Both flags are cleared, so this broadcast must start nothing.
            application.setServiceRunningAtLast(false);
            StepService.setServiceRunning(false);
            app.sendBroadcast(new Intent(action));
            AppHarness.idle();
            assertNull(action, shadowOf(app).getNextStartedService());

            application.setServiceRunningAtLast(true);
            app.sendBroadcast(new Intent(action));
            AppHarness.idle();
            // getNextStartedService takes the recorded start off the list, so the next action
            // begins with none recorded.
            assertEquals(action, StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // The running flag is set by the time the broadcast has been handled, although no
            // service was created.
            assertTrue(StepService.isServiceRunning());
        }
    }

    /** The texts under a view once the screen has settled (frames drawn, so scrolls and drawers finish). */
    private static List<String> shown(View view) {
        AppHarness.drawFrames(view);
        return AppHarness.shownTexts(view);
    }

    private static void assertButton(Button button, String text, int textColor, int background) {
        assertEquals(text, button.getText().toString());
        assertEquals(textColor, button.getCurrentTextColor());
        // The background must be a GradientDrawable, or the cast fails.
        assertEquals(background, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
    }

    private static Dialog latestDialog(Dialog previous) throws Exception {
        // Compares references, so only a different dialog object counts as new; a null previous
        // accepts any showing dialog.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

}
