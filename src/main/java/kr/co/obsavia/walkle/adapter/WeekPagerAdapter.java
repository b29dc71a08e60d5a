/*
 * Builds one ViewPager page per week. Each page shows a bar chart of that week's daily records
 * from DBHelper, the week's date span, prev and next buttons, and step, distance and calorie
 * totals. The constructor sets every week's chart to steps and loads each week's records.
 * notifyDataSetChanged reloads all weeks before the pager refreshes. Tapping a total stores a new
 * chart type for that page in the shared map and calls notifyDataSetChanged; since getItemPosition
 * returns POSITION_NONE, the pages are rebuilt with the new type. Clicks on the prev and next
 * buttons go to the caller's listener.
 */
package kr.co.obsavia.walkle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.custom.CustomMarkerView;
import kr.co.obsavia.walkle.custom.DateValueFormatter;
import kr.co.obsavia.walkle.data.HistoryRecord;
import kr.co.obsavia.walkle.db.DBHelper;
import kr.co.obsavia.walkle.sensor.StepService;

/**
 * Acts as its own click listener for the three total text views on every page.
 */
public class WeekPagerAdapter extends PagerAdapter implements View.OnClickListener {

    // Widgets
    private Context   m_context;
    private LayoutInflater m_inflater;
    /**
     * Each Date is used as a week's first day; its index is the page position and matches the
     * index in m_arrHistoryRecords.
     */
    private ArrayList<Date> m_arrWeeks;

    // Data source
    private ArrayList<ArrayList<HistoryRecord>> m_arrHistoryRecords;

    // Chart type mapping
    private HashMap<Integer, HistoryRecord.ChartType> m_mapChartType;

    // Pager listener
    private View.OnClickListener m_onClickListener;


    /**
     * m_arrWeeks must be assigned before the two calls below, because both iterate it to size the
     * chart type map and the record lists.
     */
    public WeekPagerAdapter(Context context, ArrayList<Date> arrWeeks, View.OnClickListener listener) {
        this.m_context = context;
        this.m_inflater = LayoutInflater.from(m_context);
        this.m_arrWeeks = arrWeeks;
        this.m_onClickListener = listener;

        // init chart type map
        initChartTypeMap();

        // Load records for every week
        getHistoryRecords();
    }


    // instantiate item ( view는 item_history_graph로 고정 )
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated without a parent; it is attached to the container only after it is fully bound.
        View view = m_inflater.inflate(R.layout.item_history_graph, null);

        // Get widgets
        TextView vCurrDateSpan = (TextView)view.findViewById(R.id.current_date);
        View vPrevBtn = view.findViewById(R.id.prev_date_btn);
        View vNextBtn = view.findViewById(R.id.next_date_btn);
        TextView vCalorie = (TextView)view.findViewById(R.id.kcal_txt);
        TextView vDistance = (TextView)view.findViewById(R.id.distance_txt);
        TextView vStepCount = (TextView)view.findViewById(R.id.step_count);
        BarChart vBarChart = (BarChart)view.findViewById(R.id.bar_chart);

        // Compose bar chart
        HistoryRecord.ChartType chartType = m_mapChartType.containsKey(position) ? m_mapChartType.get(position) : HistoryRecord.ChartType.STEP;
        // The list at this position exists because getHistoryRecords adds one list per week, in
        // the same order.
        ArrayList<HistoryRecord> arrHistoryRecords = m_arrHistoryRecords.get(position);
        // nDataIndex becomes the bar's x value (0, 1, 2...), so bars are placed by sequence, not
        // by date.
        int nDataIndex = 0;
        // Always sums raw steps, whatever the chart type, so the totals below are all derived from
        // steps.
        int valueSum = 0;
        float maxLeftAxis = 8000f;

        // Setting axis
        switch(chartType) {
            // Each type starts from a fixed minimum axis top, which is raised below if any bar is
            // taller.
            case STEP:
                maxLeftAxis = 8000;
                break;
            case CALORIE:
                maxLeftAxis = 200;
                break;
            case DISTANCE:
                maxLeftAxis = 400;
                break;
        }

        List<BarEntry> entries = new ArrayList<>();
        // One bar per record; DateValueFormatter gets the same list so it can label each index as
        // "M/d".
        for(HistoryRecord data : arrHistoryRecords) {
            switch(chartType) {
                case STEP:
                    entries.add(new BarEntry(nDataIndex++ , data.getStep()));
                    if(data.getStep() > maxLeftAxis) {
                        maxLeftAxis = data.getStep();
                    }
                    break;
                case CALORIE:
                    float calorie = calculateCalorie(data.getStep());
                    entries.add(new BarEntry(nDataIndex++, calorie));
                    if(calorie > maxLeftAxis) {
                        maxLeftAxis = calorie;
                    }
                    break;
                case DISTANCE:
                    float distance = calculateDistance(data.getStep());
                    entries.add(new BarEntry(nDataIndex++, distance));
                    if(distance > maxLeftAxis) {
                        maxLeftAxis = distance;
                    }
                    break;
            }
            valueSum += data.getStep();
        }
        switch(chartType) {
            case STEP:
                // Rounds the tallest value down to a thousand and adds 2000 of headroom, e.g. 9450
                // becomes 9000 + 2000 = 11000; with the 8000 floor the top is at least 10000.
                maxLeftAxis = (((int)(maxLeftAxis/1000)) * 1000) + 2000;
                break;
            case CALORIE:
                // Same idea in hundreds: a 200 floor gives 400, and 357.5 gives 300 + 200 = 500.
                maxLeftAxis = (((int)(maxLeftAxis/100)) * 100) + 200;
                break;
            case DISTANCE:
                // The 400 floor gives 600, and 431.2 gives 400 + 200 = 600.
                maxLeftAxis = (((int)(maxLeftAxis/100)) * 100) + 200;
                break;
        }
        BarDataSet dataSet = new BarDataSet(entries, "");
        // Bar values are hidden; the marker view shows a value when a bar is tapped.
        dataSet.setDrawValues(false);
        dataSet.setColor(Color.parseColor("#FF2A8AED"));
        BarData barData = new BarData(dataSet);

        // Apply chart
        vBarChart.setScaleEnabled(false);
        vBarChart.getXAxis().setDrawGridLines(false);
        vBarChart.getXAxis().setDrawLabels(true);
        vBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        vBarChart.getXAxis().setValueFormatter(new DateValueFormatter(arrHistoryRecords, "M/d"));
        vBarChart.getXAxis().setTextSize(12f);
        vBarChart.getXAxis().setTextColor(Color.parseColor("#FF777777"));
        vBarChart.getAxisLeft().setDrawGridLines(true);
        // Fixing both ends keeps the scale from following the data, with 0 as the base.
        vBarChart.getAxisLeft().setAxisMaximum(maxLeftAxis);
        vBarChart.getAxisLeft().setAxisMinimum(0f);
        vBarChart.getAxisLeft().setTextSize(12f);
        vBarChart.getAxisLeft().setTextColor(Color.parseColor("#FF777777"));
        // The right axis is hidden so only the left axis shows values.
        vBarChart.getAxisRight().setDrawLabels(false);
        vBarChart.getAxisRight().setDrawGridLines(false);
        vBarChart.getLegend().setEnabled(false);
        vBarChart.getDescription().setEnabled(false);
        // The marker gets the chart type so it can format the tapped value for the active type.
        CustomMarkerView markerView = new CustomMarkerView(m_context, chartType);
        markerView.setChartView(vBarChart);
        vBarChart.setMarker(markerView);
        // The data is set before notifyDataSetChanged and invalidate, so the chart recalculates
        // and redraws with it.
        vBarChart.setData(barData);
        vBarChart.notifyDataSetChanged();
        vBarChart.invalidate();

        // 해당 주의 날짜 세팅  ( ex > 1/15 ~ 1/21 )
        String startDate = convertDateToFormat(m_arrWeeks.get(position),
                                    m_context.getString(R.string.date_format_month_day_without_zero));
        // End date is start plus 6 days, e.g. 1/15 gives 1/21; Calendar handles month and year
        // rollover.
        Calendar cal = Calendar.getInstance();
        cal.setTime(m_arrWeeks.get(position));
        cal.add(Calendar.DAY_OF_MONTH, 6);
        String endDate = convertDateToFormat(cal.getTime(),
                                    m_context.getString(R.string.date_format_month_day_without_zero));
        String weekSpan = startDate + " ~ " + endDate;
        vCurrDateSpan.setText(weekSpan);

        // 다음 날짜 버튼 세팅
        vNextBtn.setOnClickListener(m_onClickListener);
        vPrevBtn.setOnClickListener(m_onClickListener);
        // Next is hidden on the last page and prev on the first, so a single week shows neither.
        if(m_arrWeeks.size() == 0 || position == m_arrWeeks.size()-1) {
            vNextBtn.setVisibility(View.GONE);
        }
        else {
            vNextBtn.setVisibility(View.VISIBLE);
        }

        // 이전 날짜 버튼 세팅
        if(position == 0 || m_arrWeeks.size() == 1) {
            vPrevBtn.setVisibility(View.GONE);
        }
        else {
            vPrevBtn.setVisibility(View.VISIBLE);
        }

        // 값 세팅
        String step = new DecimalFormat("#,##0").format(valueSum);
        // Both strings use String.format with the default locale, so the decimal separator follows
        // the device.
        String distance = String.format("%.1f m", calculateDistance(valueSum));
        String calorie = String.format("%.1f kcal", calculateCalorie(valueSum));

        vStepCount.setText(step);
        // The page position is stored in the tag so onClick knows which page's chart type to
        // change.
        vStepCount.setTag(R.string.key_chart_position, position);
        vStepCount.setOnClickListener(this);

        vCalorie.setText(calorie);
        vCalorie.setTag(R.string.key_chart_position, position);
        vCalorie.setOnClickListener(this);

        vDistance.setText(distance);
        vDistance.setTag(R.string.key_chart_position, position);
        vDistance.setOnClickListener(this);

        // Added here and removed in destroyItem, which keeps the pair balanced for each page.
        container.addView(view);
        return view;
    }


    // destroy item
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }


    @Override
    public int getCount() {
        return m_arrWeeks.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Always recreate pages so changed data is shown
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and reinstantiate every page on
        // notifyDataSetChanged, so the new chart type and reloaded records appear.
        return POSITION_NONE;
    }


    @Override
    public void notifyDataSetChanged() {
        // getHistoryRecords
        getHistoryRecords();
        super.notifyDataSetChanged();
    }


    // Init chart type map
    private void initChartTypeMap() {
        // Only positions present at construction get an entry; any later position falls back to
        // STEP in instantiateItem.
        m_mapChartType = new HashMap<Integer, HistoryRecord.ChartType>();
        for(int i = 0; i< m_arrWeeks.size(); i++) {
            setChartTypeAtPosition(i, HistoryRecord.ChartType.STEP);
        }
    }


    // Get history records
    private void getHistoryRecords() {

        // Init arguments
        if(m_arrHistoryRecords == null) {
            // Created on the first call from the constructor and reused afterwards; clearing and
            // refilling keeps exactly one list per week.
            m_arrHistoryRecords = new ArrayList<>();
        }

        // Clear origin data
        m_arrHistoryRecords.clear();

        // Get from DBHelper
        for(Date date : m_arrWeeks) {
            m_arrHistoryRecords.add(getHistoryRecordsByWeekSpan(date));
        }
    }


    // Set chart type at position
    public void setChartTypeAtPosition(int position, HistoryRecord.ChartType chartType) {
        // put replaces any earlier type for the position.
        m_mapChartType.put(position, chartType);
    }


    // is thisWeek Record at position
    public boolean isThisWeekRecordAtPosition(int position) {
        boolean result = false;
        try {
            Date atPositionDate = m_arrWeeks.get(position);
            Date currentDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so adding 1 minus it moves back to
            // Sunday, e.g. Wednesday (4) goes back 3 days.
            cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) + 1 );    // 이번주, 일요일 날짜로 변경
            currentDate = cal.getTime();

            // Date compare
            result = convertDateToYMD(atPositionDate).equalsIgnoreCase(convertDateToYMD(currentDate));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    // Cal distance
    private float calculateDistance(int valueSum) {
        // Meters equal steps times STRIDE_METER, e.g. 1000 steps times a stride s gives 1000·s
        // meters.
        float distanceMeter = valueSum * StepService.STRIDE_METER;
        return distanceMeter;
    }


    // Calc calorie
    private float calculateCalorie(int valueSum) {
        float burnedCalorie = valueSum * StepService.KCAL_PER_STEP;
        return burnedCalorie;
    }


    // Date to String
    private String convertDateToFormat(Date date, String formatString) {
        // A new formatter is built per call, using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        return sdf.format(date);
    }


    // Date to yyyy-MM-dd
    private String convertDateToYMD(Date date) {
        return convertDateToFormat(date, "yyyy-MM-dd");
    }


    // Get history records by week span
    private ArrayList<HistoryRecord> getHistoryRecordsByWeekSpan(Date date) {
        DBHelper dbHelper = DBHelper.getInstance(m_context);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // The calendar passed is set to the week's start date.
        ArrayList<HistoryRecord> result = dbHelper.selectHistoryRecordListByWeekSpan(cal);
        return result;
    }


    // OnClick listener for view "step count", "cal txt", "distance count"
    @Override
    public void onClick(View view) {
        // The tag was set in instantiateItem, so only the three total views reach here; the cast
        // unboxes it.
        int position = (Integer)view.getTag(R.string.key_chart_position);
        if(view.getId() == R.id.step_count) {
            setChartTypeAtPosition(position, HistoryRecord.ChartType.STEP);
        }
        else if(view.getId() == R.id.kcal_txt) {
            setChartTypeAtPosition(position, HistoryRecord.ChartType.CALORIE);
        }
        else if(view.getId() == R.id.distance_txt) {
            setChartTypeAtPosition(position, HistoryRecord.ChartType.DISTANCE);
        }
        // Reloads every week from the database and rebuilds all pages, including the one just
        // changed.
        notifyDataSetChanged();
    }
}
