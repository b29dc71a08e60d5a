/*
 * A four-page ViewPager adapter showing one user's step figures: today, this week, the all-time
 * total and the best record, each with derived distance and calories. Each page's view is inflated
 * once and cached by position, so updateView fills the same view both when the pager instantiates
 * a page and when notifyDataSetChanged refreshes all four in place. The m_bIsMine flag is false
 * until setIsMine is called; it switches the today and week labels between fixed strings and text
 * built from the record's update date.
 */
package kr.co.obsavia.walkle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import kr.co.obsavia.walkle.util.StringUtil;

public class UserProfileStepAdapter 			extends PagerAdapter {
	private Context								m_context;
	private RecordData							m_recordData;
	private boolean								m_bIsMine;
	/**
	 * Cached page views keyed by positions 0 to 3; a view removed by destroyItem is added again
	 * from here later.
	 */
	private Map<Integer, View>					m_mapViewHolder;

	public UserProfileStepAdapter(Context context, RecordData recordData) {
		m_context = context;
		m_recordData = recordData;
		m_mapViewHolder = new HashMap<>();
	}

	@Override
	public int getCount() {
		// The pages are fixed: 0 today, 1 this week, 2 total, 3 best record.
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
		// Returns the cached view when one exists, after rebinding it to the current data.
		View view = updateView(position);
		container.addView(view);
		return view;
	}

	private View updateView(int position) 
	{
		View view;
		if (m_mapViewHolder.containsKey(position))
		{
			view = m_mapViewHolder.get(position);
		}
		else
		{
			view = LayoutInflater.from(m_context).inflate(R.layout.item_user_profile_step_pager, null);
			// Stored on first inflate; later calls for this position reuse the view and overwrite
			// its texts.
			m_mapViewHolder.put(position, view);
		}
		
		TextView vCategory = (TextView) view
				.findViewById(R.id.UserProfileStepPagerItem_Category);
		TextView vCount = (TextView) view
				.findViewById(R.id.UserProfileStepPagerItem_Count);
		TextView vMoreDatas = (TextView) view
				.findViewById(R.id.UserProfileStepPagerItem_MoreDatas);
		LinearLayout vContainer = (LinearLayout) view.findViewById(R.id.UserProfileStepPagerItem_Container);

		// Stays 0 for a position outside 0 to 3 or for a best record that cannot be parsed.
		int stepCount = 0;

		if (position == 0) {
			stepCount = m_recordData.getToday();
			if (m_bIsMine) {
				vCategory.setText(m_context
						.getString(R.string.MainStepPager_Category_Today));
			} else {
				vCategory.setText(StringUtil.convertTimeInDays(m_recordData.getUpdateDate()));
			}
		} else if (position == 1) {
			stepCount = m_recordData.getThisWeek();
			if (m_bIsMine) {
				vCategory.setText(m_context.getString(R.string.MainStepPager_Category_ThisWeek));
			} else {
				vCategory.setText(StringUtil.convertTimeInWeeks(m_recordData.getUpdateDate()));
			}
		} else if (position == 2) {
			stepCount = m_recordData.getTotal();
			vCategory.setText(m_context.getString(R.string.MainStepPager_Category_Total));
		} else if (position == 3) {
			String strBestRecordDate = "";
			String strBestRecord = m_recordData.getBestRecord();
			// best record is stored as "yyyyMMdd;steps"
			String[] datas = strBestRecord.split(";");
			// Anything other than exactly two parts leaves the date empty and the count at 0.
			if (datas.length == 2) {
				try {
					strBestRecordDate = datas[0];
					// Parsing and display both use UTC, so the day shown matches the stored day.
					SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyyMMdd");
					recordDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date bestRecordDate = recordDateFormat.parse(strBestRecordDate);

					SimpleDateFormat bestRecordDateFormat = new SimpleDateFormat(m_context.getString(R.string.DateFormat_DatePattern));
					bestRecordDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					strBestRecordDate = bestRecordDateFormat.format(bestRecordDate);

					stepCount = Integer.valueOf(datas[1]);
				} catch (Exception e) {
					// If the date fails to parse, the raw date text stays in the label and the
					// count stays 0; if only the step part fails, the formatted date shows with a
					// count of 0.
					e.printStackTrace();
				}
			}

			// The date is appended in parentheses only when it is non-empty; the container's left
			// margin is then set to minus 3.3dp in pixels, e.g. -(int)6.6 = -6 px at density 2.
			vCategory.setText(m_context.getString(R.string.MainStepPager_Category_BestRecord) + (strBestRecordDate.length() != 0 ? "(" + strBestRecordDate + ")" : ""));

			((LinearLayout.LayoutParams) vContainer.getLayoutParams()).leftMargin = -(int) (3.3f * m_context.getResources().getDisplayMetrics().density);
			((LinearLayout.LayoutParams) vContainer.getLayoutParams()).rightMargin = 0;
		}

		vCount.setText(new DecimalFormat("#,##0").format(stepCount));
		// Distance and calories derive from the page's step count: 12345 steps gives
		// STRIDE_METER*12345/1000 km and KCAL_PER_STEP*12345 kcal, each with one decimal.
		float distanceMeter = StepService.STRIDE_METER * stepCount;
		String szDistanceValue = String.format("%.1f km", distanceMeter / 1000.0f);
		String szCalorieValue = String.format("%.1f kcal", StepService.KCAL_PER_STEP * stepCount);
		String updatedDate = m_recordData.getUpdateDate();
		if (updatedDate.length() > 8) {
			updatedDate.substring(0, 8);
		}

		vMoreDatas.setText(szDistanceValue + "\n" + szCalorieValue);

		return view;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		// The base class keeps existing pages because getItemPosition is not overridden, so the
		// loop refreshes the cached views in place.
		super.notifyDataSetChanged();
		
		for (int i=0; i<getCount(); i++)
		{
			updateView(i);
		}
	}
	
	@Override
	public float getPageWidth(int position) {
		// Pages narrower than the pager leave part of the next page visible; the last page takes
		// 0.96 of the width and the others 0.98.
		return position == getCount() - 1 ? 0.96F : 0.98F;
	}
	
	public void setIsMine(boolean isMine) {
		// Relabels the today and week pages at once through notifyDataSetChanged.
		m_bIsMine = isMine;
		notifyDataSetChanged();
	}
}
