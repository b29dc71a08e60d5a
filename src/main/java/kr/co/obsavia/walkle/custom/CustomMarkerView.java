/*
 * Shows the value of a highlighted chart entry in a small marker, formatted for the chart's type.
 * The constructor picks one DecimalFormat, and refreshContent reuses it each time the marker is
 * redrawn. getOffset places the marker centred above the touched point.
 */
package kr.co.obsavia.walkle.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.HistoryRecord;

public class CustomMarkerView extends MarkerView {
    private TextView tvContent;
    /**
     * The "#.#" patterns keep at most one fraction digit, so 12.34 shows as "12.3" and 5.0 as "5".
     */
    private DecimalFormat m_format;
    /**
     * Null when the one-argument constructor is used, and refreshContent then always formats with
     * m_format.
     */
    private HistoryRecord.ChartType m_chartType;

    public CustomMarkerView(Context context) {
        super(context, R.layout.custom_markerview);

        m_format = new DecimalFormat("#.#");
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    public CustomMarkerView(Context context, HistoryRecord.ChartType chartType) {
        super(context, R.layout.custom_markerview);

        m_chartType = chartType;
        String format = "";
        // Each of the three listed types gets its own unit suffix on the same one-digit pattern.
        switch (m_chartType) {
            case STEP:
                format = "#.#";
                break;
            case CALORIE:
                format = "#.#kcal";
                break;
            case DISTANCE:
                format = "#.#m";
                break;
        }

        m_format = new DecimalFormat(format);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);
        if (m_chartType != null) {
            // Distances above 1000 m switch to kilometres, so 1500 becomes 1.5 and shows as
            // "1.5km". Exactly 1000 stays "1000m".
            if (m_chartType == HistoryRecord.ChartType.DISTANCE && e.getY() > 1000) {
                float distance = e.getY();

                // distances above 1000 m are shown in km
                distance /= 1000;

                DecimalFormat format = new DecimalFormat("#.#km");
                tvContent.setText(format.format(distance));
            } else {
                tvContent.setText(m_format.format(e.getY()));
            }

        } else {
            tvContent.setText(m_format.format(e.getY()));
        }
    }

    @Override
    public MPPointF getOffset() {
        // Moving left by half the width and up by the full height puts the marker's bottom centre
        // on the highlighted point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
