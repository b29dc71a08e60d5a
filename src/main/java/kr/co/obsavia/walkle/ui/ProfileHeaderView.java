/*
 * Shows a user's picture, a pager of step records and, for another user's profile, their name and
 * a favorite check box. setOtherProfile must be called before setProfile, because setProfile reads
 * m_bOtherProfile to decide whether to fill in the name, favorite state and records. A page change
 * sends an analytics event that differs between the viewer's own profile and others. Toggling the
 * check box posts an add or remove favorite request and flips the box back if the request fails.
 */
package kr.co.obsavia.walkle.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;

import kr.co.obsavia.walkle.IApplication;
import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.activity.MainActivity;
import kr.co.obsavia.walkle.adapter.UserProfileStepAdapter;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;

public class ProfileHeaderView extends LinearLayout implements View.OnClickListener
{
	private Context		m_context;
	private View		m_vRoot;
	
	private ViewPager	m_vPager;
	private UserProfileStepAdapter	m_adapter;
	
	public FadeInNetworkImageView	m_vProfileImg;
	private ViewGroup	m_vUserNameContainer;
	private TextView	m_vUserName;
	private CheckBox	m_vFavoriteChk;
	
	/**
	 * Shared with the adapter: notifyStepChanged updates this object in place and the adapter
	 * redraws from it.
	 */
	private RecordData	m_recordData;
	
	private Profile		m_profile;
	
	private boolean		m_bOtherProfile;

	public ProfileHeaderView(Context context)
	{
		super(context);
		
		m_context = context;
		m_vRoot = LayoutInflater.from(m_context).inflate(R.layout.layout_profile_header, this, true);
		
		initLayout();
	}

	private void initLayout()
	{
		m_vPager = (ViewPager)m_vRoot.findViewById(R.id.ProfileHeaderView_StepPager);
		if(m_adapter == null)
		{
			m_recordData = new RecordData();
			
			m_adapter = new UserProfileStepAdapter(m_context, m_recordData);
			m_vPager.setAdapter(m_adapter);
			m_vPager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stops the parent from intercepting the gesture so horizontal swipes reach
					// the pager; returning false lets the pager handle the event as usual.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}
		
		m_vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// No event is sent before setProfile has run.
				if(m_profile != null)
				{
					// A profile whose id matches the logged-in user's, ignoring case, counts as
					// the viewer's own.
					if(m_profile.getUserId().equalsIgnoreCase(MyProfile.getInstance().getUserId()))
					{
						IApplication.tracker.send(new HitBuilders.EventBuilder()
							.setAction("버튼 클릭")
							.setCategory(m_context.getString(R.string.ga_evtname_my_record_scroll))
							.build());
					}
					else
					{
						IApplication.tracker.send(new HitBuilders.EventBuilder()
							.setAction("버튼 클릭")
							.setCategory(m_context.getString(R.string.ga_evtname_other_profile_record_scroll))
							.build());
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		m_vProfileImg = (FadeInNetworkImageView)m_vRoot.findViewById(R.id.ProfileHeaderView_ProfileImg);
		m_vUserNameContainer = (ViewGroup)m_vRoot.findViewById(R.id.ProfileHeaderView_UserNameContainer);
		m_vUserName = (TextView)m_vRoot.findViewById(R.id.ProfileHeaderView_UserName);
		m_vFavoriteChk = (CheckBox)m_vRoot.findViewById(R.id.ProfileHeaderView_FavoriteChk);
		
		m_vFavoriteChk.setOnClickListener(this);
		m_vProfileImg.setOnClickListener(this);
	}
	
	/**
	 * The values only update m_recordData; notifyDataSetChanged makes the pager redraw from it.
	 */
	public void notifyStepChanged(
			int today, int thisWeek,int total, String bestRecord,String updateDate)
	{
		m_recordData.setRecordData(today, thisWeek, total, bestRecord, updateDate);
		
		m_adapter.notifyDataSetChanged();
	}
	
	public void setProfile(Profile profile)
	{
		m_profile = profile;
		
		// The picture loads for every profile, own or other.
		m_vProfileImg.setImageUrl(m_profile.getProfileImgUrl(), IApplication.get_sharedImgLoader());
		
		// Only another user's profile gets its favorite state, records and name from the Profile
		// here; for the viewer's own profile the records are left to notifyStepChanged callers.
		if(m_bOtherProfile)
		{
			m_vFavoriteChk.setChecked(m_profile.isFavorite());
			notifyStepChanged(m_profile.getRecordData().getToday(), 
					m_profile.getRecordData().getThisWeek(), 
					m_profile.getRecordData().getTotal(), 
					m_profile.getRecordData().getBestRecord(), 
					m_profile.getRecordData().getUpdateDate());
			
			m_vUserName.setText(m_profile.getUserName());
			m_vUserNameContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			m_vUserNameContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.ProfileHeaderView_FavoriteChk)
		{
			// The check box has already toggled when onClick runs, so a checked box means the user
			// just added a favorite.
			if(m_vFavoriteChk.isChecked())
				requestAddFavorite();
			else
				requestRemoveFavorite();
			
			IApplication.tracker.send(new HitBuilders.EventBuilder()
				.setAction("버튼 클릭")
				.setCategory(m_context.getString(R.string.ga_evtname_other_profile_favorite_btn)).build());
		}
	}
	
	private void requestAddFavorite()
	{
		NetworkRequest req = new NetworkRequest(m_context);
	    
	    req.addParam("id", MyProfile.getInstance().getUserId());
	    req.addParam("friend_id", m_profile.getUserId());
	    req.requestAPI_POST(NetworkAPI.API_ADD_FAVORITE,
				new NetworkRequest.OnNetworkResponseListener()
	    {
			@Override
			public void onSuccess(String jsonData)
			{
				Toast.makeText(IApplication.getContext(), 
						R.string.Toast_adding_favorite_succeed, Toast.LENGTH_SHORT).show();
				// On success, MainActivity's favorite list is refreshed through a static call.
				MainActivity.refreshFavoriteList();
			}
			
			@Override
			public void onFailure(VolleyError error)
			{
				// Flipping the box back restores the state it had before the click.
				m_vFavoriteChk.setChecked(!m_vFavoriteChk.isChecked());
			}
		});
	}
	
	private void requestRemoveFavorite()
	{
		NetworkRequest req = new NetworkRequest(m_context);
	    
	    req.addParam("id", MyProfile.getInstance().getUserId());
	    req.addParam("friend_id", m_profile.getUserId());
	    req.requestAPI_POST(NetworkAPI.API_REMOVE_FAVORITE,
				new NetworkRequest.OnNetworkResponseListener()
	    {
			@Override
			public void onSuccess(String jsonData)
			{
				Toast.makeText(IApplication.getContext(), 
						R.string.Toast_removing_favorite_succeed, Toast.LENGTH_SHORT).show();
				MainActivity.refreshFavoriteList();
			}
			
			@Override
			public void onFailure(VolleyError error)
			{
				m_vFavoriteChk.setChecked(!m_vFavoriteChk.isChecked());
			}
		});
	}

	public void setOtherProfile(boolean bOtherProfile)
	{
		m_bOtherProfile = bOtherProfile;
		// The adapter is told whether the records belong to the viewer.
		m_adapter.setIsMine(!bOtherProfile);

		if(!m_bOtherProfile)
		{
			// Hides the name for the viewer's own profile; for others it is shown only once
			// setProfile runs.
			m_vUserNameContainer.setVisibility(View.GONE);
		}
	}
}
