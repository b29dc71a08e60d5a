/*
 * Shows four fixed pages of step totals: today, this week, all time, and best day. Each page also
 * shows the matching distance and calorie figures. One view per position is inflated once and kept
 * in a map, so destroyed pages are re-added later without inflating again. notifyDataSetChanged
 * rebinds all four views from the shared record data in place. Taps on a page go to the caller's
 * listener.
 */
package kr.co.obsavia.walkle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.sensor.StepService;

public class MainStepAdapter extends PagerAdapter {

    private Context m_context;
    /**
     * Views kept by position for the adapter's lifetime. Removing a page from the container leaves
     * it in this map.
     */
    private Map<Integer, View> m_mapViewHolder;
    /**
     * Read again on every bind, so the caller updates this object and then calls
     * notifyDataSetChanged.
     */
    private RecordData m_recordData;
    private OnClickListener m_objListener;

    public MainStepAdapter(Context context, RecordData recordData, OnClickListener listener) {
        this.m_context = context;
        this.m_recordData = recordData;
        this.m_mapViewHolder = new HashMap<Integer, View>();
        this.m_objListener = listener;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = updateView(position);
        container.addView(view);

        return view;
    }

    private View updateView(int position) {
        View view;

        // A page is inflated only the first time its position is bound, whether that happens
        // through instantiateItem or notifyDataSetChanged.
        if (m_mapViewHolder.containsKey(position)) {
            view = m_mapViewHolder.get(position);
        } else {
            view = LayoutInflater.from(m_context).inflate(R.layout.item_main_step_pager, null);
            m_mapViewHolder.put(position, view);
        }

        TextView vCategory = (TextView) view.findViewById(R.id.MainStepPagerItem_Category);
        TextView vCount = (TextView) view.findViewById(R.id.MainStepPagerItem_Count);
        TextView vMoreDatas = (TextView) view.findViewById(R.id.MainStepPagerItem_MoreDatas);
        TextView vBestDate = (TextView) view.findViewById(R.id.MainStepPagerItem_BestDate);

        // The date line is hidden by default because only the best-record page uses it.
        vBestDate.setVisibility(View.GONE);

        int step = 0;
        if (position == 0) {
            step = m_recordData.getToday();

            vCategory.setText(m_context.getString(R.string.MainStepPager_Category_Today));
        } else if (position == 1) {
            step = m_recordData.getThisWeek();

            vCategory.setText(m_context.getString(R.string.MainStepPager_Category_ThisWeek));
        } else if (position == 2) {
            step = m_recordData.getTotal();

            vCategory.setText(m_context.getString(R.string.MainStepPager_Category_Total));
        } else if (position == 3) {
            vBestDate.setVisibility(View.VISIBLE);
            String date = "";

            String best = m_recordData.getBestRecord();
            // The best record is expected to be a yyyyMMdd date and a step count joined by ';'.
            // Any other number of parts leaves the date empty and the steps at 0.
            String[] split = best.split(";");

            if (split.length == 2) {

                try {
                    date = split[0];
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    // Parsing and formatting both use UTC, so the shown day is the stored day in
                    // any device time zone.
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date parsedDate = format.parse(date);

                    SimpleDateFormat bestRecordDateFormat = new SimpleDateFormat(m_context.getString(R.string.DateFormat_DatePattern));
                    bestRecordDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    date = bestRecordDateFormat.format(parsedDate);

                    // If the count fails to parse, the formatted date is already set and the steps
                    // stay at 0. If the date fails, both stay at their defaults.
                    step = Integer.valueOf(split[1]);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            vCategory.setText(m_context.getString(R.string.MainStepPager_Category_BestRecord));
            vBestDate.setText(date);
        }

        vCount.setText(new DecimalFormat("#,##0").format(step));

        // Distance is steps times the stride constant in metres, shown in kilometres to one
        // decimal place. Calories are steps times the per-step constant.
        float distanceMeter = step * StepService.STRIDE_METER;
        String distance = String.format("%.1f km", distanceMeter / 1000);
        String calorie = String.format("%.1f kcal", step * StepService.KCAL_PER_STEP);

        vMoreDatas.setText(distance + "\n" + calorie);

        View container = view.findViewById(R.id.MainStepPagerItem);
        container.setOnClickListener(m_objListener);

        return view;
    }

    /**
     * Every page is rebound, including pages not currently attached, and views for unseen
     * positions are created now.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (int i = 0; i < getCount(); i++) {
            updateView(i);
        }
    }

}
