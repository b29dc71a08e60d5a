/*
 * Drives the main screen: a vertical pager of step records between two sliding side menus, a
 * profile fragment on the left and a world-wide fragment on the right, plus a button that starts
 * or stops the step service. onCreate builds the views, the pager and the fragments before it
 * loads the stored profile, so that server callbacks and onStepsChanged find the adapter and
 * fragments already in place. Step totals flow from MyProfile's stored record data into
 * m_recordData, which the pager adapter holds and redraws from on notifyDataSetChanged. Profile
 * and update checks go to the server with error dialogs disabled, so their failures stay silent.
 */
package kr.co.obsavia.walkle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.adapter.MainStepAdapter;
import kr.co.obsavia.walkle.data.CheckUpdateResponse;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.db.MigrationUtil;
import kr.co.obsavia.walkle.fragment.UserProfileFragment;
import kr.co.obsavia.walkle.fragment.WorldWideFragment;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.network.NetworkUtil;
import kr.co.obsavia.walkle.push.IFirebaseInstanceIDService;
import kr.co.obsavia.walkle.sensor.StepService;
import kr.co.obsavia.walkle.ui.VerticalViewPager;
import kr.co.obsavia.walkle.util.ILog;

public class MainActivity extends SlidingMenuActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so it refers to the most recently created MainActivity; it is assigned only near the
     * end of onCreate, after everything before it has run.
     */
    public static Context                   mContext;
    private VerticalViewPager               m_vPager;
    private Button                          m_vTopBtn;
    private Button                          m_vBottomBtn;
    private Button                          m_vServiceBtn;

    private MainStepAdapter                 m_adapter;

    /**
     * Static so refreshFavoriteList can reach the fragment without an instance; each new
     * MainActivity replaces both fragments.
     */
    private static UserProfileFragment      m_myProfileFragment;
    private static WorldWideFragment        m_worldWideFragment;

    private RecordData                      m_recordData;

    private AdView mAdView;
    private AdRequest.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Migration runs first, before initMyProfile reads record data through MyProfile.
        migrateToNewHistoryDB();

        // Order matters here: views must exist before listeners and the ad are attached, the pager
        // adapter must exist before initMyProfile triggers onStepsChanged, and the profile
        // fragment must exist before the profile request's callbacks call setProfile.
        initControls();
        initListeners();
        initStepPager();
        initMyProfileFragment();
        initWorldWideFragment();
        initMyProfile();

        requestCheckUpdate();

        //AD SET
        makeAD();
        mContext=this;

        ILog.d(""+getResources().getDisplayMetrics().heightPixels);

        // The service is started automatically only on the very first launch; the flag is set
        // right after, so on later launches starting it is left to the service button.
        if(!MyProfile.getInstance().isAppAlreadyLaunched()){
            startStepService();
            MyProfile.getInstance().setAppAlreadyLaunched();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Re-reads the service state each time the screen comes back, so the button label matches
        // whether the service is running now.
        changeButtonImage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppEventsLogger.deactivateApp(this);
    }

    private void migrateToNewHistoryDB() {
        MigrationUtil migrator = new MigrationUtil(this);
        migrator.startMigrationDB();
    }

    private void initMyProfile(){
        // When a stored login exists, this fetches the profile and registers the push token;
        // otherwise it clears login state. Either way the pager is then refilled from stored
        // record data.
        if(MyProfile.getInstance().canLogin()){
            requestMyProfile();
            // FIREBASE push 관련
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            // The token can be null or empty if none has been issued yet; only a non-empty token
            // is sent.
            if(fcmToken != null && !fcmToken.isEmpty()){
                IFirebaseInstanceIDService.sendRegistrationToServer(fcmToken);
            }
        }
        else{
            MyProfile.setLogout();
        }
        refreshStepPager();
    }

    private void refreshStepPager(){
        // Pushes MyProfile's stored today, week, total and best values through onStepsChanged, the
        // same path that live step updates take.
        RecordData recordData = MyProfile.getInstance().getRecordData();
        onStepsChanged(recordData.getToday(), recordData.getThisWeek(), recordData.getTotal(), recordData.getBestRecord());
    }

    private void requestMyProfile() {
        NetworkRequest req = new NetworkRequest();
        req.setNetworkErrorDialogDisabled();
        req.addParam("id", MyProfile.getInstance().getUserId());
        req.requestAPI_POST(NetworkAPI.API_GET_MY_PROFILE, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                Profile profile = NetworkUtil.parse(jsonData, Profile.class);
                // The server profile is merged into the stored one via getUpdateProfile before the
                // fragment shows it; login is marked only after that, and the record update is
                // requested last.
                MyProfile.getInstance().setMyProfile(MyProfile.getUpdateProfile(profile));
                m_myProfileFragment.setProfile(MyProfile.getInstance());
                MyProfile.setLogin();
                requestRecordUpdate();
            }

            @Override
            public void onFailure(VolleyError obj) {
                // Any request failure is treated as a local logout, and the profile fragment is
                // redrawn in that state.
                MyProfile.setLogout();
                m_myProfileFragment.setProfile(MyProfile.getInstance());
            }
        });
    }

    private void initControls() {
        setContentLayout(R.layout.activity_main);
        m_vPager = (VerticalViewPager) findViewById(R.id.MainActivity_ViewPager);
        m_vTopBtn = (Button) findViewById(R.id.MainActivity_TopBtn);
        m_vBottomBtn = (Button) findViewById(R.id.MainActivity_BottomBtn);
        m_vServiceBtn = (Button)findViewById(R.id.MainActivity_ServiceBtn);
    }

    private void initListeners() {
        m_vPager.setOnPageChangeListener(this);
        m_vTopBtn.setOnClickListener(this);
        m_vBottomBtn.setOnClickListener(this);
        m_vServiceBtn.setOnClickListener(this);
    }

    private void initStepPager() {
        // The adapter keeps this first RecordData object, so later values must be written into it
        // with setRecordData, as onStepsChanged does, rather than by assigning a new object. The
        // null check keeps one adapter for the activity's life.
        m_recordData = new RecordData();
        if (m_adapter == null) {
            m_adapter = new MainStepAdapter(this, m_recordData, this);
            m_vPager.setAdapter(m_adapter);
        }

        m_adapter.notifyDataSetChanged();
    }

    private void initMyProfileFragment() {
        m_myProfileFragment = new UserProfileFragment();
        setLeftMenuFragment(m_myProfileFragment);
    }

    private void initWorldWideFragment() {
        m_worldWideFragment = new WorldWideFragment();
        setRightMenuFragment(m_worldWideFragment);
    }

    private void requestCheckUpdate() {
        NetworkRequest req = new NetworkRequest();
        req.setNetworkErrorDialogDisabled();
        req.requestAPI_POST(NetworkAPI.API_CHECK_UPDATE, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                CheckUpdateResponse response = NetworkUtil.parse(jsonData, CheckUpdateResponse.class);

                // An update dialog appears only when the response reports success; a failed
                // request is ignored.
                if (NetworkUtil.isSuccess(response)) {
                    showUpdateDialog(response);
                }
            }

            @Override
            public void onFailure(VolleyError obj) {
                return;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The top button moves one page back and the bottom button one page forward, for example
        // from page 1 to page 0 or page 2. A tap on a step pager item opens the history screen,
        // and the service button toggles the step service.
        if (v.getId() == R.id.MainActivity_TopBtn) {
            m_vPager.setCurrentItem(m_vPager.getCurrentItem() - 1);
        } else if (v.getId() == R.id.MainActivity_BottomBtn) {
            m_vPager.setCurrentItem(m_vPager.getCurrentItem() + 1);
        } else if (v.getId() == R.id.MainStepPagerItem) {
            Intent intent = new Intent(MainActivity.this, HistoryRecordActivity.class);
            startActivity(intent);
            sendGAClickEvent(R.string.ga_evtname_main_record_btn);
        }else if(v.getId() == R.id.MainActivity_ServiceBtn){
            togglePedometerService();
        }
    }

    @Override
    public void onStepsChanged(int today, int thisWeek, int total, String bestRecord) {
        super.onStepsChanged(today, thisWeek, total, bestRecord );
        // The update date is not among the arguments, so it is taken from MyProfile's stored
        // record data; the adapter then redraws from the updated object.
        m_recordData.setRecordData(today, thisWeek, total, bestRecord, MyProfile.getInstance().getRecordData().getUpdateDate());
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        sendGAClickEvent(R.string.ga_evtname_main_record_scroll);
        // Once any page is selected, both arrow buttons are hidden, and nothing in this class
        // shows them again.
        m_vTopBtn.setVisibility(View.INVISIBLE);
        m_vBottomBtn.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Depends on a MainActivity's onCreate having set m_worldWideFragment; before that the static
     * field is null.
     */
    public static void refreshFavoriteList() {
        m_worldWideFragment.setRefreshFavoriteList();
    }
    @Override
    public void onLogin() {
        super.onLogin();
        // After login, the pager is refilled from MyProfile's record data.
        refreshStepPager();
    }
    
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // The left drawer refreshes the user's profile; any other drawer is treated as the right
        // one and reloads the world-wide list.
        if (drawerView.getId() == m_vLeftMenuLayout.getId()) {
        	m_myProfileFragment.refreshProfile();
        } else {
        	m_worldWideFragment.refreshWorldWideList();
        }
    }
    private void makeAD(){
        // Needs the layout set in initControls, which holds poweradView.
        mAdView=(AdView)findViewById(R.id.poweradView);
        builder = new AdRequest.Builder();
        mAdView.loadAd(builder.build());
    }

    public void changeButtonImage(){
        // Shows the stop label on the stop background while the service runs, and the start label
        // otherwise.
        if(StepService.isServiceRunning()){
            m_vServiceBtn.setText(R.string.btn_service_stop);
            m_vServiceBtn.setTextColor(Color.parseColor("#FFFFFF"));
            m_vServiceBtn.setBackgroundResource(R.drawable.bg_stop_btn);
        }
        else{
            m_vServiceBtn.setText(R.string.btn_service_start);
            m_vServiceBtn.setTextColor(Color.parseColor("#0F338B"));
            m_vServiceBtn.setBackgroundResource(R.drawable.bg_start_btn);
        }
    }

    private void togglePedometerService(){
        // Chooses by the service's current state, so the same button either starts or stops it.
        if(StepService.isServiceRunning()){
            stopStepService();
        }else {
            startStepService();
        }
    }
}
