/*
 * A plain holder for one hourly step count, with ChartType naming the three values a chart can
 * plot. getHour turns the stored epoch milliseconds into the chart's x.
 */
package kr.co.obsavia.walkle.data;

import java.util.Calendar;

/**
 * Steps counted in one hour: date is the hour's start in epoch milliseconds.
 */
public class HistoryRecord {

    public enum ChartType {
        STEP,
        CALORIE,
        DISTANCE
    }

    private long date;
    private int step;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * The hour of day of date in the device's time zone, the x of the day chart.
     */
    public int getHour() {
        // Calendar.getInstance uses the device's default time zone, so the same date gives a
        // different hour in another zone. For example, midnight UTC is hour 9 in UTC+9.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }
}
