/*
 * A list adapter that renders one row per searched user profile: avatar, name, today's steps and
 * distance, and a favorite marker. Child views are looked up once per inflated row and cached as
 * tags keyed by their own IDs, so recycled rows skip the lookups. Today's figures appear only when
 * the record's update date matches today's UTC date; otherwise the row shows zeros.
 */
package kr.co.obsavia.walkle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.sensor.StepService;
import kr.co.obsavia.walkle.ui.RoundImageView;

public class SearchUserListAdapter	extends BaseAdapter {
	private Context											m_context;
	private ArrayList<Profile>								m_arrResults;

	public SearchUserListAdapter(Context context, ArrayList<Profile> arr) {
		m_context = context;
		m_arrResults = arr;
	}

	@Override
	public int getCount() {
		return m_arrResults.size();
	}

	@Override
	public Object getItem(int position) {
		return m_arrResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.item_search_user_list, null);
			// Each child is stored under a tag keyed by its own view ID and acts as a view holder
			// when the row is reused.
			convertView.setTag(R.id.SearchUserListItem_ProfileImg, convertView.findViewById(R.id.SearchUserListItem_ProfileImg));
			convertView.setTag(R.id.SearchUserListItem_UserName, convertView.findViewById(R.id.SearchUserListItem_UserName));
			convertView.setTag(R.id.SearchUserListItem_Record, convertView.findViewById(R.id.SearchUserListItem_Record));
			convertView.setTag(R.id.SearchUserListItem_IsFavoriteUser, convertView.findViewById(R.id.SearchUserListItem_IsFavoriteUser));
		}

		Profile userProfile = (Profile) getItem(position);
		RoundImageView vProfileImg = (RoundImageView) convertView.getTag(R.id.SearchUserListItem_ProfileImg);
		vProfileImg.setDefaultImageResId(android.R.color.transparent);
		vProfileImg.setImageUrl(userProfile.getProfileImgUrl());

		TextView vUserName = (TextView) convertView.getTag(R.id.SearchUserListItem_UserName);
		vUserName.setText(userProfile.getUserName());

		TextView vRecord = (TextView) convertView.getTag(R.id.SearchUserListItem_Record);
		RecordData recordData = userProfile.getRecordData();
		if(recordData == null) {
			// A profile without record data is rendered from a default RecordData.
			recordData = new RecordData();
		}
		String szStepCount = new DecimalFormat("#,##0").format(recordData.getToday());
		float distanceMeter = StepService.STRIDE_METER * recordData.getToday();
		// Converts meters to kilometers: steps times STRIDE_METER, divided by 1000, with one
		// decimal.
		String szDistanceValue = String.format("%.1f km", distanceMeter / 1000.0f);

		SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyyMMdd");
		// Today's date is taken in UTC, not in the device's zone.
		recordDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String updatedDate = recordData.getUpdateDate();
		// Keeps the first eight characters; a value of eight characters or fewer becomes "0",
		// which can never equal an eight-character date, so that row shows zeros.
		if (updatedDate.length() > 8) {
			updatedDate = updatedDate.substring(0, 8);
		} else {
			updatedDate = "0";
		}

		//맨 마지막 서버에서 받는 기록은 서버에서 받은 날짜로 보기.
		if (!updatedDate.equalsIgnoreCase(recordDateFormat.format(new Date(System.currentTimeMillis()))))
		{
			szStepCount = "0";
			szDistanceValue = "0 km";
		}

		vRecord.setText(szStepCount + " / " + szDistanceValue);

		View vIsFavorite = (View) convertView.getTag(R.id.SearchUserListItem_IsFavoriteUser);
		if(userProfile.isFavorite()) {
			vIsFavorite.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the marker's layout space, unlike GONE.
			vIsFavorite.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
