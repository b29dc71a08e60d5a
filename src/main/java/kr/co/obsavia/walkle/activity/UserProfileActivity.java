/*
 * Shows a user profile built from a JSON string passed under KEY_PROFILE, in a single
 * UserProfileFragment, below a banner ad. A new intent reuses and refreshes the existing fragment
 * rather than adding another one.
 */
package kr.co.obsavia.walkle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.fragment.UserProfileFragment;
import kr.co.obsavia.walkle.network.NetworkUtil;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key whose value is profile JSON, parsed into a Profile.
	 */
	public static final String KEY_PROFILE = "profile";

	private ViewGroup m_vBackBtn;

	private UserProfileFragment m_profileFragment;
	
	private AdView mAdView;
	private AdRequest.Builder builder;
	
	/**
	 * Must run after setContentView, because it looks up the ad view in the layout.
	 */
	private void makeAD() {
		mAdView = (AdView)this.findViewById(R.id.poweradView);
		builder = new AdRequest.Builder();
		mAdView.loadAd(builder.build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initControls();
		initListeners();
		checkBundle();

		makeAD();
	}

	/**
	 * Without extras no fragment is created. A missing key passes an empty string to the parser.
	 */
	private void checkBundle(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			String jsonString = bundle.getString(KEY_PROFILE, "");
			
			initUserProfileFragment(NetworkUtil.parse(jsonString, Profile.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so checkBundle reads its extras.
		setIntent(intent);
		checkBundle();
	}

	private void initControls() {
		setContentView(R.layout.activity_user_profile);
		m_vBackBtn = (ViewGroup) findViewById(R.id.UserProfileActivity_BackBtn);
	}

	private void initListeners() {
		m_vBackBtn.setOnClickListener(this);
	}

	/**
	 * The first call creates and attaches the fragment; later calls update the same fragment and
	 * refresh it.
	 */
	public void initUserProfileFragment(Profile profile) {
		if (m_profileFragment == null) {
			m_profileFragment = new UserProfileFragment();
			m_profileFragment.setProfile(profile);
				
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.UserProfileActivity_FragmentTarget, m_profileFragment, m_profileFragment.getClass().getName())
			.commit();			
			
		} else {
			m_profileFragment.setProfile(profile);
			m_profileFragment.refreshProfile();
		}

		// The screen name is sent only when the profile's user id differs, ignoring case, from the
		// logged-in user's id.
		if (!MyProfile.getInstance().getUserId().equalsIgnoreCase(profile.getUserId())) {
			sendGAScreenName(R.string.ga_scrname_other_profile);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.UserProfileActivity_BackBtn) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sendGAClickEvent(R.string.ga_evtname_other_profile_back_press);
	}
}
