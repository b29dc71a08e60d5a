/*
 * Base activity with a content area and a left and a right drawer menu; subclasses inflate content
 * with setContentLayout and put fragments into the menus. The top navigation buttons open a
 * drawer. When one drawer opens, the other is locked closed, and any drawer closing unlocks both,
 * so only one menu can be open at a time. Screen names and click events are split by login state.
 */
package kr.co.obsavia.walkle.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.fragment.BaseFragment;
import kr.co.obsavia.walkle.ui.FullDrawerLayout;

public class SlidingMenuActivity extends BaseActivity implements DrawerLayout.DrawerListener, View.OnClickListener {
	/**
	 * Protected so that subclasses can reach the menu containers.
	 */
	protected RelativeLayout m_vLeftMenuLayout;
	protected RelativeLayout m_vRightMenuLayout;
	private FullDrawerLayout m_vDrawer;
	private ViewGroup m_vContent;
	private Button m_vLeftMenuBtn;
	private Button m_vRightMenuBtn;
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// The layout must be set before initControls looks up its views.
		setContentView(R.layout.activity_sliding_menu);
		initControls();
		initListeners();
	}
	
	private void initControls() {
		m_vContent = (ViewGroup) findViewById(R.id.SlidingMenuActivity_ContentTarget);
		m_vDrawer = (FullDrawerLayout) findViewById(R.id.SlidingMenuActivity_DrawerLayout);
		m_vLeftMenuLayout = (RelativeLayout) findViewById(R.id.SlidingMenuActivity_LeftMenuTarget);
		m_vRightMenuLayout = (RelativeLayout) findViewById(R.id.SlidingMenuActivity_RightMenuTarget);
		m_vLeftMenuBtn = (Button) findViewById(R.id.TopNavigationLayout_LeftBtn);
		m_vRightMenuBtn = (Button) findViewById(R.id.TopNavigationLayout_RightBtn);
	}
	
	private void initListeners() {
		m_vDrawer.setDrawerListener(this);
		m_vLeftMenuBtn.setOnClickListener(this);
		m_vRightMenuBtn.setOnClickListener(this);
	}

	
	/**
	 * Inflates into the content container with attachToRoot true. It needs onCreate to have run so
	 * that m_vContent is set. Each call adds more children rather than replacing them.
	 */
	protected void setContentLayout(int layout) {
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(layout, m_vContent, true);
	}
	
	/**
	 * Replaces whatever is in the left menu container; the fragment is tagged with its class name.
	 */
	protected void setLeftMenuFragment(BaseFragment fragment) {
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.SlidingMenuActivity_LeftMenuTarget, fragment, fragment.getClass().getName())
		.commit();
	}
	
	protected void setRightMenuFragment(BaseFragment fragment) {
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.SlidingMenuActivity_RightMenuTarget, fragment, fragment.getClass().getName())
		.commit();
	}

	@Override
	public void onDrawerClosed(View view) {
		// Clears the locks set in onDrawerOpened and onBackPressed, so either drawer can be opened
		// again.
		m_vDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void onDrawerOpened(View view) {
		// Compares views by identity to find which drawer opened.
		if (view == m_vLeftMenuLayout) {
			if (MyProfile.isLoggedIn()) {
				sendGAScreenName(R.string.ga_scrname_my);
			} else {
				sendGAScreenName(R.string.ga_scrname_no_login_my);
			}
			// Locks the opposite drawer closed while this one is open.
			m_vDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, m_vRightMenuLayout);
		} else {
			if (MyProfile.isLoggedIn()) {
				sendGAScreenName(R.string.ga_scrname_rank);
			} else {
				sendGAScreenName(R.string.ga_scrname_no_login_rank);
			}
			m_vDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, m_vLeftMenuLayout);
		}
	}

	@Override
	public void onDrawerSlide(View arg0, float arg1) { }

	@Override
	public void onDrawerStateChanged(int arg0) { }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.TopNavigationLayout_LeftBtn) {
			m_vDrawer.openDrawer(m_vLeftMenuLayout);
			if (MyProfile.isLoggedIn()) {
				sendGAClickEvent(R.string.ga_evtname_main_my_btn);
			} else {
				sendGAClickEvent(R.string.ga_evtname_main_no_login_my_btn);
			}
		} else if (v.getId() == R.id.TopNavigationLayout_RightBtn) {
			m_vDrawer.openDrawer(m_vRightMenuLayout);
			if (MyProfile.isLoggedIn()) {
				sendGAClickEvent(R.string.ga_evtname_main_rank_btn);
			} else {
				sendGAClickEvent(R.string.ga_evtname_main_no_login_rank_btn);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// A back press closes an open drawer instead of leaving the activity. The closing drawer
		// is locked closed, and onDrawerClosed later unlocks both.
		if (m_vDrawer.isDrawerOpen(m_vLeftMenuLayout)) {
			m_vDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, m_vLeftMenuLayout);
			m_vDrawer.closeDrawer(m_vLeftMenuLayout);
			if (MyProfile.isLoggedIn()) {
				sendGAClickEvent(R.string.ga_evtname_my_back_press);
			} else {
				sendGAClickEvent(R.string.ga_evtname_no_login_my_back_press);
			}
		} else if (m_vDrawer.isDrawerOpen(m_vRightMenuLayout)) {
			m_vDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, m_vRightMenuLayout);
			m_vDrawer.closeDrawer(m_vRightMenuLayout);
			if (MyProfile.isLoggedIn()) {
				sendGAClickEvent(R.string.ga_evtname_rank_back_press);
			} else {
				sendGAClickEvent(R.string.ga_evtname_no_login_rank_back_press);
			}
		} else {
			// Only when neither drawer is open does back go to the default handling.
			super.onBackPressed();
		}
	}
}
