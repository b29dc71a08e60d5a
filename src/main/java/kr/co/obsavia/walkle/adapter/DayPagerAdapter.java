/*
 * Pages through a list of days, one page each, drawing an hourly bar chart of that day's history
 * records read from the database. The constructor seeds every page's chart type with steps and
 * loads one record list per date, kept in a list parallel to the dates. Tapping a page's step,
 * calorie or distance total stores a new chart type for that page and calls notifyDataSetChanged.
 * That call reloads every day's records, and because getItemPosition returns POSITION_NONE, the
 * pager rebuilds all of its pages. Previous and next buttons are only shown or hidden here, and
 * their taps go to the caller's listener.
 */
package kr.co.obsavia.walkle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.custom.CustomMarkerView;
import kr.co.obsavia.walkle.data.HistoryRecord;
import kr.co.obsavia.walkle.data.HistoryRecord.ChartType;
import kr.co.obsavia.walkle.db.DBHelper;
import kr.co.obsavia.walkle.sensor.StepService;

/**
 * MM월 dd일 Adapter
 *
 */
public class DayPagerAdapter extends PagerAdapter implements OnClickListener{
	
	private Context m_context;
	/**
	 * The caller's list, held by reference. If the caller adds dates, it must call
	 * notifyDataSetChanged so the record list is rebuilt to match.
	 */
	private ArrayList<Date> m_arrDates;
	private LayoutInflater m_inflater;
	private OnClickListener m_onClickListener;
	/**
	 * Index i holds the records for m_arrDates index i. The list is rebuilt only in the
	 * constructor and in notifyDataSetChanged.
	 */
	private ArrayList<ArrayList<HistoryRecord>> m_arrHistoryRecords;
	/**
	 * Only the positions of the dates present at construction are seeded. A page without an entry,
	 * such as one for a date added later, shows steps.
	 */
	private HashMap<Integer, ChartType> m_mapChartType;
	
	public DayPagerAdapter(Context context, ArrayList<Date> arrDates, OnClickListener onClickListener) {
		m_context		= context;
		m_inflater 		= LayoutInflater.from(m_context);
		m_arrDates 		= arrDates;
		m_onClickListener  	= onClickListener;
		// Both calls read m_arrDates and m_context, so those fields must be assigned before this
		// point.
		initChartTypeMap();
		getHistoryRecords();
	}
	
	public Object instantiateItem(ViewGroup container, final int position) {
		
		View view = m_inflater.inflate(R.layout.item_history_graph, null);
		TextView vCurrDate = (TextView) view.findViewById(R.id.current_date);
		View vPrevBtn = view.findViewById(R.id.prev_date_btn);
		View vNextBtn = view.findViewById(R.id.next_date_btn);
		
		TextView vCalorie = (TextView) view.findViewById(R.id.kcal_txt);
		TextView vDistance = (TextView) view.findViewById(R.id.distance_txt);
		TextView vStepCount = (TextView) view.findViewById(R.id.step_count);
		BarChart vBarChart = (BarChart) view.findViewById(R.id.bar_chart);
		
		Date 								currDate 			= m_arrDates.get(position);
		ChartType 							chartType 			= m_mapChartType.containsKey(position) ? m_mapChartType.get(position) : ChartType.STEP;
		ArrayList<HistoryRecord> 			arrHistoryRecords 	= m_arrHistoryRecords.get(position);
		
		int valueSum = 0;
		// Each chart type starts from a minimum axis top: 3000 steps, 200 kcal or 400 m. The value
		// is raised when a bar is taller.
		float maxLeftAxis = 3000;
		switch (chartType) {
		case STEP:
			maxLeftAxis = 3000;
			break;
		case CALORIE:
			maxLeftAxis = 200;
			break;
		case DISTANCE:
			maxLeftAxis = 400;
			break;
		}
		
		List<BarEntry> entries = new ArrayList<BarEntry>();
		for (HistoryRecord data : arrHistoryRecords) {
			
			switch (chartType) {
			case STEP:
				BarEntry entry = new BarEntry(data.getHour(), data.getStep());
				entries.add(entry);
				
				if(data.getStep() > maxLeftAxis) {
					maxLeftAxis = data.getStep();
				}
				break;
				
			case CALORIE:
				float calorie = calculateCalorie(data.getStep());
				BarEntry calorieEntry = new BarEntry(data.getHour(), calorie);
				entries.add(calorieEntry);
				
				if(calorie > maxLeftAxis) {
					maxLeftAxis = calorie;
				}
				break;
				
			case DISTANCE:
				float distance = calculateDistance(data.getStep());
				BarEntry distanceEntry = new BarEntry(data.getHour(), distance);
				entries.add(distanceEntry);
				
				if(distance > maxLeftAxis) {
					maxLeftAxis = distance;
				}
			}
			// The total adds raw steps whatever chart type is chosen, so the three text totals are
			// always derived from steps.
			valueSum += data.getStep();
		}
		
		// The axis top is rounded down to the unit and then given two units of headroom. With
		// steps, a peak of 4321 gives 4000 + 2000 = 6000, and with no bar above 3000 the top is
		// 5000. With calories, a peak of 357 gives 300 + 200 = 500.
		switch (chartType) {
		case STEP:
			maxLeftAxis = ((int)(maxLeftAxis/1000) * 1000) + 2000;
			break;
		case CALORIE:
			maxLeftAxis = ((int)(maxLeftAxis/100) * 100) + 200;
			break;
		case DISTANCE:
			maxLeftAxis = ((int)(maxLeftAxis/100) * 100) + 200;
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
		// The x axis ends at 24, so each bar sits at its record's hour of the day.
		vBarChart.getXAxis().setAxisMaximum(24.0f);
		vBarChart.getXAxis().setTextSize(12);
		vBarChart.getXAxis().setTextColor(Color.parseColor("#FF777777"));
		vBarChart.getXAxis().setAxisLineColor(Color.parseColor("#FF0000"));
		
		vBarChart.getAxisLeft().setDrawGridLines(true);
		vBarChart.getAxisLeft().setAxisMaximum(maxLeftAxis);
		vBarChart.getAxisLeft().setAxisMinimum(0.0f);		
		vBarChart.getAxisLeft().setTextSize(12);
		vBarChart.getAxisLeft().setTextColor(Color.parseColor("#FF777777"));
		
		vBarChart.getAxisRight().setDrawLabels(false);
		vBarChart.getAxisRight().setDrawGridLines(false);
		
		vBarChart.getLegend().setEnabled(false);
		vBarChart.getDescription().setEnabled(false);
		
		// The marker is given the chart type so that a tapped bar's value is shown in the same
		// unit as the chart.
		CustomMarkerView markerView = new CustomMarkerView(m_context, chartType);
		markerView.setChartView(vBarChart);
		vBarChart.setMarker(markerView);
		
		vBarChart.setData(barData);		
		vBarChart.invalidate();
		
		vCurrDate.setText(convertDateToMd(currDate));
		vNextBtn.setOnClickListener(m_onClickListener);
		vPrevBtn.setOnClickListener(m_onClickListener);
		
		// No next page is offered for today. No previous page is offered on the first page or when
		// there is only one date.
		if (currentDateIsToday(currDate)) {
			vNextBtn.setVisibility(View.GONE);
		} else {
			vNextBtn.setVisibility(View.VISIBLE);
		}
		
		if (position == 0 || m_arrDates.size() == 1) {
			
			vPrevBtn.setVisibility(View.GONE);
		} else {
			
			vPrevBtn.setVisibility(View.VISIBLE);
		}
		
		String step = new DecimalFormat("#,##0").format(valueSum);
		String distance = String.format("%.1f m", calculateDistance(valueSum));
		String calorie = String.format("%.1f kcal", calculateCalorie(valueSum));
		
		vStepCount.setText(step);
		// The page position is stored under a resource-id key so that onClick knows which page's
		// chart type to change.
		vStepCount.setTag(R.string.key_chart_position, position);
		vStepCount.setOnClickListener(this);
				
		vCalorie.setText(calorie);
		vCalorie.setTag(R.string.key_chart_position, position);
		vCalorie.setOnClickListener(this);
		
		vDistance.setText(distance);
		vDistance.setTag(R.string.key_chart_position, position);
		vDistance.setOnClickListener(this);
						
		container.addView(view);
		
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return m_arrDates.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Returning POSITION_NONE for every object makes the pager destroy and re-instantiate every
	 * page on each notify. This is how a changed chart type is redrawn.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
		
	/**
	 * Compares yyyy-MM-dd strings in the device's default time zone. An out-of-range position is
	 * caught and gives false.
	 */
	public boolean isTodayRecordAtPosition(int position) {
		boolean result = false;
		
		try {
			Date atPositionDate = m_arrDates.get(position);
			Date currentDate = new Date();
			result = convertDateToYMD(atPositionDate).equalsIgnoreCase(convertDateToYMD(currentDate));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
		
	/**
	 * Records are reloaded before the super call so that the rebuilt pages read fresh data from
	 * the database.
	 */
	@Override
	public void notifyDataSetChanged() {
		getHistoryRecords();
		super.notifyDataSetChanged();
	}
	
	public void setChartTypeAtPosition(int position, ChartType chartType) {
		m_mapChartType.put(position, chartType);
	}
	
	//거리 변환 공식 미터 * 0.7
	private float calculateDistance(int valueSum) {
		
		float distanceMeter = valueSum * StepService.STRIDE_METER;
		return distanceMeter;
	}
	
	//칼로리 변환 공식
	private float calculateCalorie(int valueSum) {
		
		return StepService.KCAL_PER_STEP * valueSum;
	}
	
	/**
	 * The existing list is cleared and refilled with one database query per date, in date order,
	 * which keeps it parallel to m_arrDates.
	 */
	private void getHistoryRecords() {
		if (m_arrHistoryRecords == null) {
			m_arrHistoryRecords = new ArrayList<ArrayList<HistoryRecord>>();
		}
		
		m_arrHistoryRecords.clear();
		
		for (Date date : m_arrDates) {
			m_arrHistoryRecords.add(getHistoryRecordsByCurrentDate(date));
		}	
	}
	
	private void initChartTypeMap() {
		m_mapChartType = new HashMap<Integer, HistoryRecord.ChartType>();
		
		for (int i = 0; i < m_arrDates.size(); i++) {
			setChartTypeAtPosition(i, ChartType.STEP);
		}
	}
	
	/**
	 * A new formatter is made on each call, using the default locale and time zone.
	 */
	private String convertDateToFormat(Date date, String formatString) {
		
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		return sdf.format(date);
	}
	
	private String convertDateToMd(Date date) {
		
		return convertDateToFormat(date, m_context.getString(R.string.date_foramt_month_day));
	}
	
	private String convertDateToYMD(Date date) {
		
		return convertDateToFormat(date, "yyyy-MM-dd");
	}
	
	private boolean currentDateIsToday(Date currentTime) {
		
		String currentDate = convertDateToFormat(currentTime, "yyyy-MM-dd");
		String nowDate = convertDateToFormat(new Date(), "yyyy-MM-dd");
		
		return currentDate.equalsIgnoreCase(nowDate);
	}
	
	/**
	 * The clause matches rows whose date column falls on this calendar day, using SQLite's date()
	 * function.
	 */
	private ArrayList<HistoryRecord> getHistoryRecordsByCurrentDate(Date currentDate) {
		DBHelper dbHelper = DBHelper.getInstance(m_context);
		
		ArrayList<HistoryRecord> result = dbHelper.selectHistoryRecordList(
				"WHERE date(date) = '" + convertDateToYMD(currentDate) + "'");
		
		return result;
	}

	@Override
	public void onClick(View view) {
		// Only the three total views carry this tag, and each is given this adapter as its
		// listener.
		int position = (Integer)view.getTag(R.string.key_chart_position);
		
		if (view.getId() == R.id.step_count) {
			setChartTypeAtPosition(position, ChartType.STEP);
		} else if (view.getId() == R.id.kcal_txt) {
			setChartTypeAtPosition(position, ChartType.CALORIE);
		} else if (view.getId() == R.id.distance_txt) {
			setChartTypeAtPosition(position, ChartType.DISTANCE);
		}
		// The redraw runs even if the view id matched none of the three totals.
		notifyDataSetChanged();
	}
}
