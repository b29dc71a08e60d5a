/*
 * Shows the user's step history in three swipeable pagers, by day, week and month, switched by tab
 * buttons. onCreate inflates the views, wires the listeners and loads the ad. It then reads from
 * DBHelper the lists of dates, weeks and months that have history, and starts each list's index at
 * its last entry. Only the day adapter is built at startup; the week and month adapters are
 * created the first time their tab is opened. Prev and next move whichever pager is visible, and
 * onStepsChanged refreshes a pager only when its current page shows the live period.
 */
package kr.co.obsavia.walkle.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.adapter.DayPagerAdapter;
import kr.co.obsavia.walkle.adapter.MonthPagerAdapter;
import kr.co.obsavia.walkle.adapter.WeekPagerAdapter;
import kr.co.obsavia.walkle.data.HistoryRecord;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.db.DBHelper;
import kr.co.obsavia.walkle.util.ILog;

public class HistoryRecordActivity extends BaseActivity implements View.OnClickListener {
	private ViewGroup m_vBackBtn;
	private ViewGroup m_vTabDayBtn;
	private View m_vTabDaySelection;
	private ViewGroup m_vTabWeekBtn;
	private View m_vTabWeekSelection;
	private ViewGroup m_vTabMonthBtn;
	private View m_vTabMonthSelection;
	private ViewPager m_vPagerDay;
	private ViewPager m_vPagerWeek;
	private ViewPager m_vPagerMonth;
	
	/**
	 * Set from the selected entry of m_arrDates; when that list is empty it keeps the time it was
	 * created with.
	 */
	private Calendar m_currentDate;
	private Calendar m_currentWeekStartDate;
	private Calendar m_currentMonthStartDate;
	
	private ArrayList<Date> m_arrDates;
	private ArrayList<Date> m_arrWeeks;
	private ArrayList<Date> m_arrMonths;
	private ArrayList<HistoryRecord> m_arrHistoryRecords;
	/**
	 * Page indexes into m_arrDates, m_arrWeeks and m_arrMonths. Each is set to size minus one, or
	 * 0 for an empty list, and becomes the first page shown when the matching adapter is created.
	 */
	private int m_iCurrentDateIdx;
	private int m_iCurrentWeekIdx;
	private int m_iCurrentMonthIdx;
	private DayPagerAdapter m_dayAdapter;
	private WeekPagerAdapter m_weekAdapter;
	private MonthPagerAdapter m_monthAdapter;
	
	private AdView mAdView;
    private AdRequest.Builder builder;
	
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	m_currentDate = Calendar.getInstance();
    	m_currentWeekStartDate = Calendar.getInstance();
    	m_currentMonthStartDate = Calendar.getInstance();
    	
    	
    	// The layout must be set and the views looked up before initListeners, which would
    	// otherwise call setOnClickListener on null views.
    	initControls();
    	
    	initListeners();
    	
    	RecordData record = MyProfile.getInstance().getRecordData();
    	// Runs before any adapter exists, so the null checks in onStepsChanged skip every refresh
    	// at this point.
    	onStepsChanged(record.getToday(), record.getThisWeek(), record.getTotal(), record.getBestRecord());
    	
    	makeAD();
    	// -- db 작업.
    	getHistoryExistsDateList();
    	updateCurrentDate();
    	getHistoryExistsWeekList();
    	getHistoryExistsMonthList();
    }
    
    
    private void initControls() {
    	setContentView(R.layout.activity_history_record);
    	m_vBackBtn = (ViewGroup) findViewById(R.id.HistoryRecordActivity_BackBtn);
    	m_vTabDayBtn = (ViewGroup) findViewById(R.id.tab_day_btn);
    	m_vTabDaySelection = findViewById(R.id.tab_day_selection);
    	
    	m_vTabWeekBtn = (ViewGroup) findViewById(R.id.tab_week_btn);
    	m_vTabWeekSelection = findViewById(R.id.tab_week_selection);
    	
    	m_vTabMonthBtn = (ViewGroup) findViewById(R.id.tab_month_btn);
    	m_vTabMonthSelection = findViewById(R.id.tab_month_selection);
    	
    	m_vPagerDay = (ViewPager) findViewById(R.id.HistoryRecordActivity_Pager_Day);
    	m_vPagerWeek = (ViewPager) findViewById(R.id.HistoryRecordActivity_Pager_Week);
    	m_vPagerMonth = (ViewPager) findViewById(R.id.HistoryRecordActivity_Pager_Month);
    }
   
    
    private void initListeners() {
    	m_vBackBtn.setOnClickListener(this);
    	m_vTabDayBtn.setOnClickListener(this);
    	m_vTabWeekBtn.setOnClickListener(this);
    	m_vTabMonthBtn.setOnClickListener(this);
    	
    	// Day
    	m_vPagerDay.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Refreshes only when the newly selected page is today's record, so the live step
				// count is redrawn when the user swipes back to it.
				if(m_dayAdapter != null && m_dayAdapter.isTodayRecordAtPosition(position)) {
					m_dayAdapter.notifyDataSetChanged();
				}
			}
    	});
    }
    
    
    private void getHistoryExistsDateList() {
    	DBHelper dbHelper =  DBHelper.getInstance(this);
    	m_arrDates = dbHelper.selectHistoryExistsDateList();
    	
    	for(Date de : m_arrDates) {
    		ILog.e("ArrDates :: " + convertDateToMd(de));
    	}
    	// With five dates, for example, the starting index is 4; an empty list gives 0.
    	if(m_arrDates.size() > 0) {
    		m_iCurrentDateIdx = m_arrDates.size() - 1;
    	} else {
    		m_iCurrentDateIdx =  0 ;
    	}
    }
    
    private void getHistoryExistsWeekList() {
    	DBHelper dbHelper = DBHelper.getInstance(this);
    	m_arrWeeks = dbHelper.selectHistoryExistsWeekList();
    	if(m_arrWeeks.size() > 0) {
	    	m_iCurrentWeekIdx = m_arrWeeks.size() - 1;
    	} else {
    		m_iCurrentWeekIdx = 0;
    	}
    	for(Date d : m_arrWeeks) {
    		ILog.e(convertDateToFormat(d, "yyyy-MM-dd HH:mm:ss"));
    	}
    }
    
    private void getHistoryExistsMonthList() {
    	DBHelper dbHelper = DBHelper.getInstance(this);
    	m_arrMonths = dbHelper.selectHistoryExistsMonthList();
    	if(m_arrMonths.size() > 0) {
	    	m_iCurrentMonthIdx = m_arrMonths.size() - 1;
    	} else {
    		m_iCurrentMonthIdx = 0;
    	}
    	for(Date d : m_arrMonths) {
    		ILog.e(convertDateToFormat(d, "yyyy-MM-dd HH:mm:ss"));
    	}
    }
    
    private void updateCurrentDate() {
    	// The size check is needed because get(0) on an empty list would throw
    	// IndexOutOfBoundsException.
    	if(m_arrDates.size() > 0) m_currentDate.setTime(m_arrDates.get(m_iCurrentDateIdx));
    	// The adapter is built only once, and setCurrentItem runs only then. Later tab switches
    	// keep the page the user was on and just refresh the data.
    	if(m_dayAdapter == null){
    		m_dayAdapter = new DayPagerAdapter(this,m_arrDates, this);
        	m_vPagerDay.setAdapter(m_dayAdapter);
        	
        	// 페이지를 설정해줌.
    		m_vPagerDay.setCurrentItem(m_iCurrentDateIdx);
    	}
    	m_dayAdapter.notifyDataSetChanged();
    }
    
    private void updateCurrentWeek() {
    	if(m_arrWeeks.size() > 0) m_currentWeekStartDate.setTime(m_arrWeeks.get(m_iCurrentWeekIdx));
    	// Same create-once pattern as updateCurrentDate, reached only from the week tab.
    	if(m_weekAdapter == null){
    		m_weekAdapter = new WeekPagerAdapter(this, m_arrWeeks, this);
	    	m_vPagerWeek.setAdapter(m_weekAdapter);
	    	m_vPagerWeek.setCurrentItem(m_iCurrentWeekIdx);
    	}
    	m_weekAdapter.notifyDataSetChanged();
    }
    
    private void updateCurrentMonth() {
    	if(m_arrMonths.size() > 0) m_currentMonthStartDate.setTime(m_arrMonths.get(m_iCurrentMonthIdx));
    	if(m_monthAdapter == null){
    		m_monthAdapter = new MonthPagerAdapter(this, m_arrMonths, this);
	    	m_vPagerMonth.setAdapter(m_monthAdapter);
	    	m_vPagerMonth.setCurrentItem(m_iCurrentMonthIdx);
    	}
    	m_monthAdapter.notifyDataSetChanged();
    }
    
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.HistoryRecordActivity_BackBtn) {
			finish();
		} else if(v.getId() == R.id.tab_day_btn) {
			// The visible selection marker records the active tab. Tapping the tab that is already
			// active does nothing, so its page and adapter are left untouched.
			if(m_vTabDaySelection.getVisibility() != View.VISIBLE) {
				m_vTabDaySelection.setVisibility(View.VISIBLE);
				m_vTabWeekSelection.setVisibility(View.GONE);
				m_vTabMonthSelection.setVisibility(View.GONE);
				m_vPagerDay.setVisibility(View.VISIBLE);
				m_vPagerWeek.setVisibility(View.GONE);
				m_vPagerMonth.setVisibility(View.GONE);
				updateCurrentDate();
				
			}
		} else if(v.getId() == R.id.tab_week_btn) {
			if(m_vTabWeekSelection.getVisibility() != View.VISIBLE) {
				m_vTabDaySelection.setVisibility(View.GONE);
				m_vTabWeekSelection.setVisibility(View.VISIBLE);
				m_vTabMonthSelection.setVisibility(View.GONE);
				m_vPagerDay.setVisibility(View.GONE);
				m_vPagerWeek.setVisibility(View.VISIBLE);
				m_vPagerMonth.setVisibility(View.GONE);
				updateCurrentWeek();
			}
		} else if(v.getId() == R.id.tab_month_btn) {
			if(m_vTabMonthSelection.getVisibility() != View.VISIBLE) {
				m_vTabDaySelection.setVisibility(View.GONE);
				m_vTabWeekSelection.setVisibility(View.GONE);
				m_vTabMonthSelection.setVisibility(View.VISIBLE);
				m_vPagerDay.setVisibility(View.GONE);
				m_vPagerWeek.setVisibility(View.GONE);
				m_vPagerMonth.setVisibility(View.VISIBLE);
				updateCurrentMonth();
			}
		} else if(v.getId() == R.id.prev_date_btn) {
			if(m_vTabDaySelection.getVisibility() == View.VISIBLE) {
				if(m_vPagerDay.getCurrentItem() != 0) {
					m_vPagerDay.setCurrentItem(m_vPagerDay.getCurrentItem() - 1, true);
				}
			} else if(m_vTabWeekSelection.getVisibility() == View.VISIBLE) {
				if(m_vPagerWeek.getCurrentItem() != 0) {
					m_vPagerWeek.setCurrentItem(m_vPagerWeek.getCurrentItem() - 1, true);
				}
			} else {
				if(m_vPagerMonth.getCurrentItem() != 0) {
					m_vPagerMonth.setCurrentItem(m_vPagerMonth.getCurrentItem() - 1, true);
				}
			}
		} else if(v.getId() == R.id.next_date_btn) {
			if(m_vTabDaySelection.getVisibility() == View.VISIBLE) {
				if(m_vPagerDay.getCurrentItem() != m_arrDates.size() - 1) {
					m_vPagerDay.setCurrentItem(m_vPagerDay.getCurrentItem() + 1, true);
				}
			} else if(m_vTabWeekSelection.getVisibility() == View.VISIBLE) {
				if(m_vPagerWeek.getCurrentItem() != m_arrWeeks.size() - 1) {
					m_vPagerWeek.setCurrentItem(m_vPagerWeek.getCurrentItem() + 1, true);
				}
			} else {
				if(m_vPagerMonth.getCurrentItem() != m_arrMonths.size() - 1) {
					m_vPagerMonth.setCurrentItem(m_vPagerMonth.getCurrentItem() + 1, true);
				}
			}
		}
	}
	
	@Override
	public void onStepsChanged(int today, int thisWeek, int total, String bestRecord) {
		super.onStepsChanged(today, thisWeek, total, bestRecord);
		// Each adapter stays null until its tab has been opened. Each one refreshes only when its
		// current page shows today, this week or this month, since only those pages change with
		// new steps.
		if(m_dayAdapter != null && m_dayAdapter.isTodayRecordAtPosition(m_vPagerDay.getCurrentItem())) {
			m_dayAdapter.notifyDataSetChanged();
		}
		if(m_weekAdapter != null && m_weekAdapter.isThisWeekRecordAtPosition(m_vPagerWeek.getCurrentItem())) {
			m_weekAdapter.notifyDataSetChanged();
		}
		if(m_monthAdapter != null && m_monthAdapter.isThisMonthRecordAtPosition(m_vPagerMonth.getCurrentItem())) {
			m_monthAdapter.notifyDataSetChanged();
		}
	}
	
	private void makeAD(){
		 // Loads the banner declared in the layout with a default AdRequest.
		 mAdView = (AdView)findViewById(R.id.poweradView);
		 builder = new AdRequest.Builder();
		 mAdView.loadAd(builder.build());
	}

	/**
	 * A new SimpleDateFormat is built on every call with the default locale. It is used only for
	 * the ILog lines in the load methods.
	 */
	private String convertDateToFormat(Date date, String strFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		return sdf.format(date);
	}
	
	/**
	 * The pattern comes from the date_foramt_month_day string resource, so it can differ per
	 * locale.
	 */
	private String convertDateToMd(Date date) {
		return convertDateToFormat(date, getString(R.string.date_foramt_month_day));
	}
}
