/*
 * Holder for a list of history records; the constructor leaves the list null until setArrHistory
 * is called.
 */
package kr.co.obsavia.walkle.data;

import java.util.ArrayList;

public class HistoryRecordList {

    private ArrayList<HistoryRecord> arrHistory;

    public HistoryRecordList() {
    }

    public ArrayList<HistoryRecord> getArrHistory() {
        return arrHistory;
    }

    public void setArrHistory(ArrayList<HistoryRecord> arrHistory) {
        this.arrHistory = arrHistory;
    }

}
