/*
 * A ViewPager adapter with one page per month in the supplied month list; each page shows a bar
 * chart of that month's daily history records and step, calorie and distance totals. The
 * constructor loads each month's records from the database into a list indexed like the month
 * list, and notifyDataSetChanged reloads them all before the pager redraws. Tapping a total on a
 * page stores a chart type for that position and triggers that reload. Because getItemPosition
 * always reports POSITION_NONE, the pager then rebuilds every page, and instantiateItem reads the
 * stored type to decide what the bars show.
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

public class MonthPagerAdapter extends PagerAdapter implements View.OnClickListener {
	private Context 							m_context;
	private LayoutInflater 						m_inflater;
	/**
	 * Month dates, one per page: their order sets page order and their size sets the page count.
	 */
	private ArrayList<Date> 					m_arrMonths;
	/**
	 * One record list per month, at the same index as m_arrMonths; rebuilt by getHistoryRecords.
	 */
	private ArrayList<ArrayList<HistoryRecord>> m_arrHistoryRecords;
	private View.OnClickListener 				m_onClickListener;
	/**
	 * Chart type keyed by page position, not by month.
	 */
	private HashMap<Integer, HistoryRecord.ChartType> m_mapChartType;

	public MonthPagerAdapter(Context context, ArrayList<Date> arrMonths, View.OnClickListener onClickListener) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_arrMonths = arrMonths;
		m_onClickListener = onClickListener;

		// The map must exist before any setChartTypeAtPosition call, including those from onClick.
		initChartTypeMap();
		getHistoryRecords();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = m_inflater.inflate(R.layout.item_history_graph, null);
		TextView vCurrDateSpan = (TextView) v.findViewById(R.id.current_date);
		View vPrevBtn = v.findViewById(R.id.prev_date_btn);
		View vNextBtn = v.findViewById(R.id.next_date_btn);
		TextView vCalorie = (TextView) v.findViewById(R.id.kcal_txt);
		TextView vDistance = (TextView) v.findViewById(R.id.distance_txt);
		TextView vStepCount = (TextView) v.findViewById(R.id.step_count);
		BarChart vBarChart = (BarChart) v.findViewById(R.id.bar_chart);

		// A position without a type from initChartTypeMap or setChartTypeAtPosition shows steps.
		HistoryRecord.ChartType chartType = m_mapChartType.containsKey(position) ? m_mapChartType.get(position) : HistoryRecord.ChartType.STEP;
		ArrayList<HistoryRecord> arrHistoryRecords = m_arrHistoryRecords.get(position);
		// The default maxima act as floors, so the axis never goes below them, even for a month
		// with no records.
		float maxLeftAxis = 8000.0f;
		switch(chartType) {
		case STEP:
			maxLeftAxis = 8000.0f;
			break;
		case CALORIE:
			maxLeftAxis = 200.0f;
			break;
		case DISTANCE:
			maxLeftAxis = 400.0f;
			break;
		}
		int iValueSum = 0;
		int i = 0;
		List<BarEntry> entries = new ArrayList<>();
		for(HistoryRecord data : arrHistoryRecords) {
			switch(chartType) {
				case STEP:
					// The x index counts records, so bars follow list order rather than the
					// record's day.
					entries.add(new BarEntry(i++, data.getStep()));
					if(data.getStep() > maxLeftAxis) {
						maxLeftAxis = data.getStep();
					}
					break;
				case CALORIE:
					float calorie = calculateCalorie(data.getStep());
					entries.add(new BarEntry(i++, calorie));
					if(calorie > maxLeftAxis) {
						maxLeftAxis = calorie;
					}
					break;
				case DISTANCE:
					float distance = calculateDistance(data.getStep());
					entries.add(new BarEntry(i++, distance));
					if(distance > maxLeftAxis) {
						maxLeftAxis = distance;
					}
					break;
			}

			// Totals always sum raw steps whatever the chart type; calories and distance for the
			// page are derived from this sum below.
			iValueSum += data.getStep();
		}

		switch(chartType) {
			case STEP:
				// Rounds the peak down to a thousand and adds 2000 of headroom: a peak of 8523
				// steps gives 8*1000+2000 = 10000, and a month that stays under the 8000 floor
				// also gives 10000.
				maxLeftAxis = (((int)(maxLeftAxis/1000)) * 1000) + 2000;
				break;
			case CALORIE:
				// Same rounding in hundreds: a peak of 257 kcal gives 200+200 = 400, and the 200
				// floor alone also gives 400.
				maxLeftAxis = (((int)(maxLeftAxis/100)) * 100) + 200;
				break;
			case DISTANCE:
				maxLeftAxis = (((int)(maxLeftAxis/100)) * 100) + 200;
				break;
		}

		BarDataSet dataSet = new BarDataSet(entries, "");
		dataSet.setDrawValues(false);
		dataSet.setColor(Color.parseColor("#FF2A8AED"));

		BarData barData = new BarData(dataSet);

		vBarChart.setScaleEnabled(false);
		vBarChart.getXAxis().setDrawGridLines(false);
		vBarChart.getXAxis().setDrawLabels(true);
		vBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// The formatter gets the same list the entries were built from, so x indices line up with
		// records.
		vBarChart.getXAxis().setValueFormatter(new DateValueFormatter(arrHistoryRecords, "d"));
		vBarChart.getXAxis().setTextSize(12);
		vBarChart.getXAxis().setTextColor(Color.parseColor("#FF777777"));
		vBarChart.getXAxis().setLabelCount(9);
		vBarChart.getAxisLeft().setDrawGridLines(true);
		vBarChart.getAxisLeft().setAxisMaximum(maxLeftAxis);
		vBarChart.getAxisLeft().setAxisMinimum(0);
		vBarChart.getAxisLeft().setTextSize(12);
		vBarChart.getAxisLeft().setTextColor(Color.parseColor("#FF777777"));
		vBarChart.getAxisRight().setDrawLabels(false);
		vBarChart.getAxisRight().setDrawGridLines(false);
		vBarChart.getLegend().setEnabled(false);
		vBarChart.getDescription().setEnabled(false);

		// A fresh marker for each page, built with that page's chart type.
		CustomMarkerView markerView = new CustomMarkerView(m_context, chartType);
		markerView.setChartView(vBarChart);
		vBarChart.setMarker(markerView);

		vBarChart.setData(barData);

		vBarChart.notifyDataSetChanged();
		vBarChart.invalidate();

		vCurrDateSpan.setText(
				convertDateToFormat(m_arrMonths.get(position), m_context.getString(R.string.date_format_year_month))
		);
		vNextBtn.setOnClickListener(m_onClickListener);
		vPrevBtn.setOnClickListener(m_onClickListener);

		// Next is hidden on the last month and previous on the first, so with one month both are
		// hidden.
		if(m_arrMonths.size() == 0 || position == (m_arrMonths.size()-1)) {
			vNextBtn.setVisibility(View.GONE);
		} else {
			vNextBtn.setVisibility(View.VISIBLE);
		}

		if(position == 0 || m_arrMonths.size() == 1) {
			vPrevBtn.setVisibility(View.GONE);
		} else {
			vPrevBtn.setVisibility(View.VISIBLE);
		}

		String szStepCount = new DecimalFormat("#,##0").format(iValueSum);
		// Page totals show distance in meters with one decimal: STRIDE_METER times the step sum.
		String szDistanceValue = String.format("%.1f m", calculateDistance(iValueSum));
		String szCalorieValue  = String.format("%.1f kcal", calculateCalorie(iValueSum));

		vStepCount.setText(szStepCount);
		// The position tag tells onClick which page to switch, so the three totals also act as
		// chart-type selectors.
		vStepCount.setTag(R.string.key_chart_position, position);
		vStepCount.setOnClickListener(this);
		vCalorie.setText(szCalorieValue);
		vCalorie.setTag(R.string.key_chart_position, position);
		vCalorie.setOnClickListener(this);
		vDistance.setText(szDistanceValue);
		vDistance.setTag(R.string.key_chart_position, position);
		vDistance.setOnClickListener(this);

		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return m_arrMonths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-instantiate every page on
		// notifyDataSetChanged, which is how a newly chosen chart type gets drawn.
		return POSITION_NONE;
	}

	/**
	 * True only when the month's stored Date falls on the first day of the current month, compared
	 * as yyyy-MM-dd in the default time zone; any exception, such as an out-of-range position,
	 * yields false.
	 */
	public boolean isThisMonthRecordAtPosition(int position) {
		boolean result = false;

		try {
			Date atPositionDate = m_arrMonths.get(position);
			Date currentDate = new Date();
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, 1);
			currentDate.setTime(cal.getTimeInMillis());

			result = convertDateToYMD(atPositionDate).equalsIgnoreCase(convertDateToYMD(currentDate));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void notifyDataSetChanged() {
		// Records are reloaded before super so that the rebuilt pages read fresh data.
		getHistoryRecords();
		super.notifyDataSetChanged();
	}

	private void initChartTypeMap() {
		m_mapChartType = new HashMap<>();
		for(int i=0; i < m_arrMonths.size(); i++) {
			setChartTypeAtPosition(i, HistoryRecord.ChartType.STEP);
		}
	}

	public void setChartTypeAtPosition(int position, HistoryRecord.ChartType chartType) {
		m_mapChartType.put(position, chartType);
	}

	private float calculateDistance(int iValueSum) {
		float distanceMeter = StepService.STRIDE_METER * iValueSum;
		return distanceMeter;
	}

	private float calculateCalorie(int iValueSum) {
		return StepService.KCAL_PER_STEP * iValueSum;
	}

	/**
	 * Keeps the same outer list, clears it, then adds one database result per month in month
	 * order.
	 */
	private void getHistoryRecords() {
		if (m_arrHistoryRecords == null) {
			m_arrHistoryRecords = new ArrayList<>();
		}
		m_arrHistoryRecords.clear();

		for (Date date : m_arrMonths) {
			m_arrHistoryRecords.add(getHistoryRecordsByMonth(date));
		}
	}

	private String convertDateToFormat(Date date, String strFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		return sdf.format(date);
	}

	private String convertDateToYMD(Date date) {
		return convertDateToFormat(date, "yyyy-MM-dd");
	}

	private ArrayList<HistoryRecord> getHistoryRecordsByMonth(Date month) {
		DBHelper dbHelper = DBHelper.getInstance(m_context);
		Calendar cal = Calendar.getInstance();
		cal.setTime(month);
		ArrayList<HistoryRecord> result = dbHelper.selectHistoryRecordListByMonth(cal);

		return result;
	}

	@Override
	public void onClick(View v) {
		// Views registered in instantiateItem carry this tag; unboxing fails if it is absent.
		int position = (int) v.getTag(R.string.key_chart_position);

		if(v.getId() == R.id.step_count) {
			setChartTypeAtPosition(position, HistoryRecord.ChartType.STEP);
		} else if(v.getId() == R.id.kcal_txt) {
			setChartTypeAtPosition(position, HistoryRecord.ChartType.CALORIE);
		} else if(v.getId() == R.id.distance_txt) {
			setChartTypeAtPosition(position, HistoryRecord.ChartType.DISTANCE);
		}

		// Reloads every month and rebuilds every page, not just the one that was tapped.
		notifyDataSetChanged();
	}
}
