/*
 * Builds chart axis labels from dates. The axis value is used as an index into the history list,
 * and that record's date is printed with the given SimpleDateFormat pattern.
 */
package kr.co.obsavia.walkle.custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.obsavia.walkle.data.HistoryRecord;

public class DateValueFormatter implements IAxisValueFormatter {

    private ArrayList<HistoryRecord> m_arrHistory;
    private String m_formatPattern;

    public DateValueFormatter(ArrayList<HistoryRecord> arrHistory, String formatPattern) {
        m_arrHistory = arrHistory;
        m_formatPattern = formatPattern;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates, so 2.7 reads record 2. An index outside the list is caught below,
        // and the label is then empty.
        int idx = (int)value;

        SimpleDateFormat sdf = new SimpleDateFormat(m_formatPattern);
        String s = "";
        try {
            s = sdf.format(new Date(m_arrHistory.get(idx).getDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
