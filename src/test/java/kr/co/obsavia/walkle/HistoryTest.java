/*
 * Checks the history activity's day, week and month pagers against database rows written before
 * launch. The EachTest rule runs freshApp before setUp, so the rows go into a database whose
 * helper was just reset. Each test launches the main screen, opens the history from the step page,
 * switches tabs and clicks buttons on the pager's current page, then reads that page's four texts
 * and its bar chart. The expected figures follow 0.03 kcal and 0.7 m per step: 500 steps give 15.0
 * kcal and 350.0 m.
 */
package kr.co.obsavia.walkle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.obsavia.walkle.activity.HistoryRecordActivity;
import kr.co.obsavia.walkle.data.HistoryRecord;
import kr.co.obsavia.walkle.db.DBHelper;

/** Job 5: the day / week / month history opened from the main screen's step page. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openHistory; every helper below reads from it, so each test calls openHistory first.
     */
    private HistoryRecordActivity history;

    @Rule
    public final AppHarness.EachTest fresh = new AppHarness.EachTest();

    @Before
    public void setUp() throws Exception {
        // Hourly rows: Mon 2 and Wed 4 March 2020 share the week of Sun 1 March; 10 Feb 2020 is
        // an earlier week and month (a leap February); today has 500 steps at 00:00.
        row(2020, Calendar.FEBRUARY, 10, 8, 300);
        row(2020, Calendar.MARCH, 2, 7, 1000);
        row(2020, Calendar.MARCH, 2, 18, 2000);
        row(2020, Calendar.MARCH, 4, 12, 1500);
        // Today's row makes each pager's newest page the current day, week and month.
        Calendar today = Calendar.getInstance();
        row(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 500);
    }

    @Test
    public void historyPagesThroughDaysWeeksAndMonthsWithTheirTotals() throws Exception {
        openHistory();
        ViewPager day = pager(R.id.HistoryRecordActivity_Pager_Day);
        // Four pages for the four days that have rows, the three older days and today.
        assertEquals(4, day.getAdapter().getCount());
        assertEquals(Arrays.asList(today("MM/dd"), "500", "15.0 kcal", "350.0 m"), shown(day));
        // The newest page offers no next button.
        assertEquals(View.GONE, page(day).findViewById(R.id.next_date_btn).getVisibility());
        click(day, R.id.prev_date_btn);
        // One step back reaches the day with the single row: 1500 × 0.03 = 45.0 kcal and 1500 ×
        // 0.7 = 1050.0 m.
        assertEquals(Arrays.asList("03/04", "1,500", "45.0 kcal", "1050.0 m"), shown(day));
        click(day, R.id.prev_date_btn);
        // That day's two rows add up: 1000 + 2000 = 3,000 steps, 90.0 kcal, 2100.0 m.
        assertEquals(Arrays.asList("03/02", "3,000", "90.0 kcal", "2100.0 m"), shown(day));
        // Hour on x and steps on y for the non-empty bars: 1000 at hour 7 and 2000 at hour 18.
        assertEquals(Arrays.asList(7f, 1000f, 18f, 2000f), bars(day, true));
        click(day, R.id.next_date_btn);
        assertEquals("03/04", shown(day).get(0));

        ViewPager week = tab(R.id.tab_week_btn, R.id.HistoryRecordActivity_Pager_Week);
        assertEquals(View.GONE, day.getVisibility());
        // Three pages: the older week, the week holding both March days, and the current week.
        assertEquals(3, week.getAdapter().getCount());
        // The date label is skipped, since it depends on the current week.
        assertEquals(Arrays.asList("500", "15.0 kcal", "350.0 m"), shown(week).subList(1, 4));
        click(week, R.id.prev_date_btn);
        assertEquals(Arrays.asList("3/1 ~ 3/7", "4,500", "135.0 kcal", "3150.0 m"), shown(week));
        // Seven daily bars from Sunday: 3,000 on the second day and 1,500 on the fourth, so 4,500
        // in the total above.
        assertEquals(Arrays.asList(0f, 3000f, 0f, 1500f, 0f, 0f, 0f), bars(week, false));
        click(week, R.id.prev_date_btn);
        assertEquals(Arrays.asList("2/9 ~ 2/15", "300", "9.0 kcal", "210.0 m"), shown(week));
        // The oldest week offers no previous button.
        assertEquals(View.GONE, page(week).findViewById(R.id.prev_date_btn).getVisibility());

        ViewPager month = tab(R.id.tab_month_btn, R.id.HistoryRecordActivity_Pager_Month);
        assertEquals(Arrays.asList(today("yyyy.MM"), "500", "15.0 kcal", "350.0 m"), shown(month));
        click(month, R.id.prev_date_btn);
        assertEquals(Arrays.asList("2020.03", "4,500", "135.0 kcal", "3150.0 m"), shown(month));
        List<Float> march = bars(month, false);
        // One bar per day of a 31-day month; indexes 1 and 3 are its second and fourth days.
        assertEquals(Arrays.asList(31, 3000f, 1500f), Arrays.asList(march.size(), march.get(1), march.get(3)));
        click(month, R.id.prev_date_btn);
        assertEquals(Arrays.asList("2020.02", "300", "9.0 kcal", "210.0 m"), shown(month));
        // 29 bars, because that February is a leap month.
        assertEquals(29, bars(month, false).size());
    }

    @Test
    public void tappingStepsKcalOrDistanceSwitchesThatPagesChart() throws Exception {
        openHistory();
        ViewPager day = pager(R.id.HistoryRecordActivity_Pager_Day);
        click(day, R.id.prev_date_btn);
        click(day, R.id.prev_date_btn);
        // Tapping kcal switches this page's bars to kcal: 1000 × 0.03 = 30 and 2000 × 0.03 = 60,
        // still at hours 7 and 18.
        click(day, R.id.kcal_txt);
        assertEquals(Arrays.asList(7f, 30f, 18f, 60f), bars(day, true));
        // The left axis maximum follows the chart type: the test expects 400 for kcal, 1600 for
        // metres and 5000 for steps on this page.
        assertEquals(400f, chart(day).getAxisLeft().getAxisMaximum(), 0f);
        click(day, R.id.distance_txt);
        // Metres per bar: 1000 × 0.7 = 700 and 2000 × 0.7 = 1400.
        assertEquals(Arrays.asList(7f, 700f, 18f, 1400f), bars(day, true));
        assertEquals(1600f, chart(day).getAxisLeft().getAxisMaximum(), 0f);
        // The totals stay in steps, kcal and metres whatever the chart shows.
        assertEquals(Arrays.asList("03/02", "3,000", "90.0 kcal", "2100.0 m"), shown(day));
        click(day, R.id.step_count);
        assertEquals(Arrays.asList(7f, 1000f, 18f, 2000f), bars(day, true));
        assertEquals(5000f, chart(day).getAxisLeft().getAxisMaximum(), 0f);
        // The neighbouring page keeps its own chart type.
        click(day, R.id.kcal_txt);
        // Kcal is chosen on the earlier day and the pager then moves forward; that later page
        // still charts steps, 1500 at hour 12.
        click(day, R.id.next_date_btn);
        assertEquals(Arrays.asList(12f, 1500f), bars(day, true));

        ViewPager week = tab(R.id.tab_week_btn, R.id.HistoryRecordActivity_Pager_Week);
        click(week, R.id.prev_date_btn);
        click(week, R.id.distance_txt);
        // Week bars in metres: 3000 × 0.7 = 2100 and 1500 × 0.7 = 1050.
        assertEquals(Arrays.asList(0f, 2100f, 0f, 1050f, 0f, 0f, 0f), bars(week, false));

        ViewPager month = tab(R.id.tab_month_btn, R.id.HistoryRecordActivity_Pager_Month);
        click(month, R.id.prev_date_btn);
        click(month, R.id.kcal_txt);
        List<Float> march = bars(month, false);
        // Month bars in kcal: 3000 × 0.03 = 90 and 1500 × 0.03 = 45.
        assertEquals(Arrays.asList(90f, 45f), Arrays.asList(march.get(1), march.get(3)));
    }

    /** Coming back to the week or month tab reloads its pages (updateCurrentWeek / updateCurrentMonth). */
    @Test
    public void weekAndMonthTabsShowStepsCountedWhileAnotherTabWasOpen() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A step counter sensor and both step features are registered before launch, so the app
        // starts with a counter present.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
        openHistory();
        ViewPager week = tab(R.id.tab_week_btn, R.id.HistoryRecordActivity_Pager_Week);
        // The week and month pagers are left on older pages, so seeing 540 there later needs the
        // reload on returning to the tab.
        click(week, R.id.prev_date_btn);
        ViewPager month = tab(R.id.tab_month_btn, R.id.HistoryRecordActivity_Pager_Month);
        click(month, R.id.prev_date_btn);
        final ViewPager day = tab(R.id.tab_day_btn, R.id.HistoryRecordActivity_Pager_Day);

        // 40 steps from the step counter while the day tab is open: today's page follows.
        for (float total : new float[] {100, 140}) {
            // Two readings of the cumulative counter, 100 then 140, differ by 40 steps; the test
            // expects today's 500 to become 540.
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {total}).build());
        }
        // Polls, pumping the main looper, until the day page shows the new total.
        AppHarness.waitUntil(() -> "540".equals(shown(day).get(1)));

        tab(R.id.tab_week_btn, R.id.HistoryRecordActivity_Pager_Week);
        // Back on the current week, its page shows the 540 counted while the day tab was open.
        click(week, R.id.next_date_btn);
        assertEquals("540", shown(week).get(1));
        tab(R.id.tab_month_btn, R.id.HistoryRecordActivity_Pager_Month);
        click(month, R.id.next_date_btn);
        assertEquals("540", shown(month).get(1));
    }

    private void row(int year, int month, int day, int hour, int steps) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field first, so the row falls exactly on the hour in the default
        // time zone.
        cal.clear();
        cal.set(year, month, day, hour, 0, 0);
        HistoryRecord record = new HistoryRecord();
        record.setDate(cal.getTimeInMillis());
        record.setStep(steps);
        // Written straight to the database before launch, which reads it.
        DBHelper.getInstance(app).insertRecord(record);
    }

    private static String today(String pattern) {
        // Formats today the way the newest page labels itself, so the check holds on any day.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private void openHistory() throws Exception {
        Activity main = AppHarness.launch().get();
        main.findViewById(R.id.MainStepPagerItem).performClick();
        // Robolectric only records the activity start, so the recorded intent is used to build and
        // set up the history activity.
        history = Robolectric.buildActivity(HistoryRecordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHarness.idle();
    }

    private ViewPager pager(int id) {
        return (ViewPager) history.findViewById(id);
    }

    private ViewPager tab(int tabId, int pagerId) {
        history.findViewById(tabId).performClick();
        AppHarness.idle();
        return pager(pagerId);
    }

    /** The pager's current page: the one whose totals the adapter tagged with its position. */
    private static View page(ViewPager pager) {
        // A ViewPager keeps neighbouring pages as children in no fixed order, so the page is found
        // by the position tag on its step count view, not by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            Object position = child.findViewById(R.id.step_count).getTag(R.string.key_chart_position);
            if (Integer.valueOf(pager.getCurrentItem()).equals(position)) {
                return child;
            }
        }
        // No child is tagged with the current position.
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    private static void click(ViewPager pager, int id) {
        page(pager).findViewById(id).performClick();
        // Idles so whatever the click posted has run before the next read.
        AppHarness.idle();
    }

    /** Date, steps, kcal and distance of the current page. */
    private static List<String> shown(ViewPager pager) {
        List<String> texts = new ArrayList<String>();
        for (int id : new int[] {R.id.current_date, R.id.step_count, R.id.kcal_txt, R.id.distance_txt}) {
            texts.add(((TextView) page(pager).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static BarChart chart(ViewPager pager) {
        return (BarChart) page(pager).findViewById(R.id.bar_chart);
    }

    /** The chart's bar values (x, y pairs of the non-empty bars when withX). */
    private static List<Float> bars(ViewPager pager, boolean withX) {
        List<Float> values = new ArrayList<Float>();
        for (BarEntry entry : chart(pager).getData().getDataSetByIndex(0).getEntries()) {
            // With withX, zero bars are dropped and each remaining bar adds its x then its y;
            // without it every bar's y is kept, zeros included, so a week always gives seven
            // values.
            if (withX && entry.getY() != 0f) {
                values.add(entry.getX());
            }
            if (!withX || entry.getY() != 0f) {
                values.add(entry.getY());
            }
        }
        return values;
    }
}
