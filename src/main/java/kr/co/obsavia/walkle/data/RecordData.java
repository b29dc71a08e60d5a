/*
 * Gson maps the five JSON keys onto these fields, and setRecordData overwrites all five in one
 * call. bestRecord and updateDate start as empty strings. A record made through the constructor
 * whose JSON lacks those keys therefore holds empty strings, not null.
 */
package kr.co.obsavia.walkle.data;

import com.google.gson.annotations.SerializedName;

/**
 * Step counts of a user: today, this week, total, and the best day as "yyyyMMdd;steps".
 * updateDate is the server's last update time, yyyyMMddHHmmss in UTC.
 */
public class RecordData {

    @SerializedName("today_record")
    private int today;

    @SerializedName("this_week_record")
    private int thisWeek;

    @SerializedName("total_record")
    private int total;

    @SerializedName("best_record")
    private String bestRecord = "";

    @SerializedName("updateDate")
    private String updateDate = "";

    /**
     * The order is today, week, total, best, update. The tests pass a best such as "20200105;40"
     * and an update such as "20200102000000".
     */
    public void setRecordData(int today, int thisWeek, int total, String bestRecord, String updateDate) {
        this.today = today;
        this.thisWeek = thisWeek;
        this.total = total;
        this.bestRecord = bestRecord;
        this.updateDate = updateDate;
    }

    public int getToday() {
        return today;
    }

    public void setToday(int today) {
        this.today = today;
    }

    public int getThisWeek() {
        return thisWeek;
    }

    public void setThisWeek(int thisWeek) {
        this.thisWeek = thisWeek;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getBestRecord() {
        return bestRecord;
    }

    public void setBestRecord(String bestRecord) {
        this.bestRecord = bestRecord;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
