/*
 * Lets the user search other users by keyword and browse the matches as a list paged 30 rows at a
 * time. A search-button tap sends a fresh request at offset 0. Scrolling to the last row sends a
 * follow-up request whose offset is the number of rows already held. Each response either replaces
 * or extends m_arrResults, and updateSearchResult then redraws the list. The footer spinner,
 * m_bLockListView and m_bLastPage together decide whether another page may be asked for. Tapping a
 * row fetches that user's full profile from the server and opens it in UserProfileActivity.
 */
package kr.co.obsavia.walkle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.adapter.SearchUserListAdapter;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.network.NetworkUtil;
import kr.co.obsavia.walkle.ui.FooterProgressView;
import kr.co.obsavia.walkle.util.ILog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Page size sent as "limit". A response shorter than this is taken as the last page: 30 rows
     * back means more may exist, while 12 rows back ends paging.
     */
    private final int LOAD_LIMIT = 30;

    private ViewGroup m_vBackBtn;
    private ViewGroup m_vSearchBtn;
    private EditText m_vInputEdt;
    private ListView m_vList;
    private TextView m_vNoResultMsg;
    private FooterProgressView m_vFooterProgress;

    private SearchUserListAdapter m_adapter;
    private ArrayList<Profile> m_arrResults;
    /**
     * Set by onScroll before a follow-up request so that only one is in flight. It is cleared when
     * updateSearchResult shows rows or when the request fails.
     */
    private boolean m_bLockListView;
    /**
     * Once true, onScroll sends no more page requests until a fresh search returns a full page.
     */
    private boolean m_bLastPage;

    private AdView mAdView;
    private AdRequest.Builder builder;

    /**
     * Loads a banner ad into the layout's poweradView. It must run after setContentView, which
     * onCreate ensures by calling initControls first.
     */
    private void makeAD() {
        // AD --------
        mAdView = (AdView) findViewById(R.id.poweradView);

        builder = new AdRequest.Builder();
        mAdView.loadAd(builder.build());
        // AD --------
    }


    // ///////////////////////////////////////////////////////////////////////////
    // 1. Override Method
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initControls();
        initListeners();
        // No results exist yet, so this shows the no-result message and hides the list until the
        // first search.
        updateSearchResult();

        makeAD();
        sendGAScreenName(R.string.ga_scrname_search_user);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // 2. Init
    // ///////////////////////////////////////////////////////////////////////////
    private void initControls() {
        setContentView(R.layout.activity_search_user);
        m_vBackBtn = (ViewGroup) findViewById(R.id.SearchUserActivity_BackBtn);
        m_vInputEdt = (EditText) findViewById(R.id.SearchUserActivity_InputEdt);
        m_vSearchBtn = (ViewGroup) findViewById(R.id.SearchUserActivity_SearchBtn);
        m_vNoResultMsg = (TextView) findViewById(R.id.SearchUserActivity_NoResultMsg);
        m_vList = (ListView) findViewById(R.id.SearchUserActivity_ListView);
        m_vFooterProgress = new FooterProgressView(this);
        // The footer spinner is added once here. It is removed later when a short page arrives,
        // and updateSearchResult adds it back when a new full page is shown.
        m_vList.addFooterView(m_vFooterProgress);
    }

    private void initListeners() {
        m_vBackBtn.setOnClickListener(this);
        m_vSearchBtn.setOnClickListener(this);
        m_vList.setOnItemClickListener(this);
        m_vList.setOnScrollListener(this);
    }


    // ///////////////////////////////////////////////////////////////////////////
    // 3. Update UI/UX
    // ///////////////////////////////////////////////////////////////////////////
    private void updateSearchResult() {
        // Shows the list when m_arrResults holds rows and the no-result message otherwise. A new
        // adapter is made only after clearSearchResult has nulled the old one; appended pages
        // reuse the existing adapter and just notify it.
        do {
            if (m_arrResults != null && !m_arrResults.isEmpty()) {
                // 검색결과 있음

                m_vNoResultMsg.setVisibility(View.GONE);
                m_vList.setVisibility(View.VISIBLE);

                if (m_adapter == null) {
                    m_adapter = new SearchUserListAdapter(this, m_arrResults);
                    // The adapter is detached before the footer is re-added and attached again
                    // afterwards, so the list wraps the new adapter with the footer in place.
                    // Example: a new search returning 30 rows, after an earlier last page removed
                    // the footer, puts the spinner back.
                    m_vList.setAdapter(null);
                    if (m_adapter.getCount() >= LOAD_LIMIT && m_vList.getFooterViewsCount() == 0) {
                        m_vList.addFooterView(m_vFooterProgress);
                    }
                    m_vList.setAdapter(m_adapter);
                }

                // 갱신
                m_adapter.notifyDataSetChanged();

                // Rows are on screen, so onScroll may ask for the next page again.
                m_bLockListView = false;
            } else {
                // 검색결과 없음

                m_vNoResultMsg.setVisibility(View.VISIBLE);
                m_vList.setVisibility(View.GONE);
                break;
            }
        } while (false);
    }

    /**
     * Drops the adapter and empties the result list, so the next updateSearchResult builds a fresh
     * adapter.
     */
    private void clearSearchResult() {
        m_vList.setAdapter(null);
        m_adapter = null;
        if (m_arrResults != null) {
            m_arrResults.clear();
            m_arrResults = null;
        }
    }


    // ///////////////////////////////////////////////////////////////////////////
    // 4. Button Click Listener
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        if (v.getId() == m_vBackBtn.getId()) {
            finish();
            sendGAClickEvent(R.string.ga_evtname_search_user_back_btn);
        } else if (v.getId() == m_vSearchBtn.getId()) {
            requestSearchUser(false);
            sendGAClickEvent(R.string.ga_evtname_search_user_search_btn);
        }
    }


    // ///////////////////////////////////////////////////////////////////////////
    // 5. Function
    // ///////////////////////////////////////////////////////////////////////////
    private void requestSearchUser(final boolean isMoreLoad) {
        // do/while(false) lets break leave early, here when the keyword is empty.
        do {
            final String keyword = m_vInputEdt.getText().toString();
            if (keyword == null || keyword.isEmpty()) {
                showErrorDialog(getString(R.string.Dialog_Msg_RequireSearchKeywordInput));
                break;
            }

            NetworkRequest req = new NetworkRequest(this);
            req.addParam("id", MyProfile.getInstance().getUserId());
            // The keyword is sent URL-encoded as UTF-8. Every Java platform supports UTF-8, so the
            // catch is not expected to run.
            try {
                req.addParam("keyword", URLEncoder.encode(keyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            req.addParam("limit", String.valueOf(LOAD_LIMIT));
            // A follow-up page starts after the rows already held: with 30 rows the offset is 30.
            // A fresh search always starts at 0.
            if (isMoreLoad) {
                if (m_arrResults == null) {
                    m_arrResults = new ArrayList<Profile>();
                }
                req.addParam("offset", String.valueOf(m_arrResults.size()));
            } else {
                req.addParam("offset", String.valueOf(0));
            }
            req.requestAPI_POST(NetworkAPI.API_SEARCH_USER, new NetworkRequest.OnNetworkResponseListener() {

                @Override
                public void onSuccess(String jsonData) {
                    try {
                        // The response is an object whose "searchList" array holds one profile
                        // object per row.
                        JSONArray searchList = new JSONObject(jsonData).getJSONArray("searchList");

                        do {
                            // A fresh search with no rows clears the earlier results and shows the
                            // no-result message. An empty follow-up page falls through and only
                            // ends paging.
                            if (!isMoreLoad && (searchList == null || searchList.length() == 0)) {
                                clearSearchResult();
                                updateSearchResult();
                                break;
                            }

                            // A fresh search replaces the earlier results; a follow-up page is
                            // appended to them.
                            if (!isMoreLoad) {
                                clearSearchResult();
                                m_arrResults = new ArrayList<Profile>();
                            }

                            ILog.d("search user size = " + searchList.length());
                            if (searchList.length() < LOAD_LIMIT) {
                                // 마지막 페이지 도달
                                if (m_vList.getFooterViewsCount() > 0) { // 발자국 Spinner를 지운다.
                                    m_vList.removeFooterView(m_vFooterProgress);
                                }
                                m_bLastPage = true;
                            } else {
                                m_bLastPage = false;
                            }

                            // Each row is turned back into a JSON string and parsed into a Profile
                            // through NetworkUtil.
                            for (int i = 0; i < searchList.length(); i++) {
                                Profile profile = NetworkUtil.parse(searchList.getJSONObject(i).toString(), Profile.class);
                                m_arrResults.add(profile);
                            }

                            updateSearchResult();
                        } while (false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // Frees the lock so that scrolling to the bottom can retry the page.
                    m_bLockListView = false;
                }
            });
        } while (false);
    }


    // ///////////////////////////////////////////////////////////////////////////
    // 6. ListView Item Click Listener
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer progress row holds no user.
        if (m_adapter == null || position >= m_adapter.getCount()) return;
        // The row's Profile only supplies the id. The full profile comes from the server before
        // the screen opens.
        Profile profile = (Profile)m_adapter.getItem(position);
        requestGetUserProfile(profile.getUserId());
        sendGAClickEvent(R.string.ga_evtname_search_user_other_profile_photo_btn);
    }

    /**
     * Asks the server for the profile of profileId on behalf of the signed-in user. The request's
     * own network error dialog is turned off, so an unparsable reply and a failed request both
     * show the same load-failure message.
     */
    private void requestGetUserProfile(String profileId) {
        NetworkRequest req = new NetworkRequest(this);
        req.setNetworkErrorDialogDisabled();
        req.addParam("id", MyProfile.getInstance().getUserId());
        req.addParam("find_id", profileId);
        req.requestAPI_POST(NetworkAPI.API_GET_USER_PROFILE, new NetworkRequest.OnNetworkResponseListener() {

            @Override
            public void onSuccess(String jsonData) {
                Profile profile = NetworkUtil.parse(jsonData, Profile.class);
                do {
                    if (profile == null) {
                        // 프로필 얻는데 실패
                        showErrorDialog(R.string.Dialog_Msg_Fail_To_Load_Profile);
                        break;
                    }

                    // 성공
                    openUserProfileActivity(profile);
                } while (false);
                // Runs after either branch, so any success response marks this activity's result
                // as OK for its caller.
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(VolleyError error) {
                showErrorDialog(R.string.Dialog_Msg_Fail_To_Load_Profile);
            }
        });
    }

    private void openUserProfileActivity(Profile profile) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The profile travels as a Gson JSON string under KEY_PROFILE, so UserProfileActivity must
        // parse it back.
        intent.putExtra(UserProfileActivity.KEY_PROFILE, new Gson().toJson(profile));
        startActivity(intent);
    }


    // ///////////////////////////////////////////////////////////////////////////
    // 7. Scroll Listener (페이징)
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Asks for the next page once the last row, counted together with the footer, is visible.
        // Example: first row 25 and 6 visible rows give 31, which reaches 30 rows plus the footer,
        // so the load starts. A total of 0 is skipped, so an empty list never triggers paging.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        do {
            if (lastInScreen < totalItemCount || totalItemCount == 0) {
                break;
            }
            if (m_bLockListView || m_bLastPage) {
                break;
            }

            // 추가load
            m_bLockListView = true;
            requestSearchUser(true);
        } while (false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        sendGAClickEvent(R.string.ga_evtname_search_user_back_press);
    }

}
