/*
 * Shows a ranking screen with two always-open groups, favorites at index 0 and a server-chosen
 * random user list at index 1, or a login prompt when no one is signed in. onCreateView only
 * builds the two empty groups and binds the adapter. Loading happens later through
 * requestFavoriteList, which fills group 0 and then chains requestRandomUserList, which fills
 * group 1 and redraws the list. That chain runs on resume when setRefreshFavoriteList has flagged
 * it, on login, or through refreshWorldWideList. Tapping a user fetches the full profile first and
 * only then opens the profile screen.
 */
package kr.co.obsavia.walkle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.activity.BaseActivity;
import kr.co.obsavia.walkle.activity.LoginActivity;
import kr.co.obsavia.walkle.activity.SearchUserActivity;
import kr.co.obsavia.walkle.activity.UserProfileActivity;
import kr.co.obsavia.walkle.adapter.WorldWideExpandableAdapter;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.data.UserListResponse;
import kr.co.obsavia.walkle.data.WorldWideListGroupData;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.network.NetworkUtil;
import kr.co.obsavia.walkle.sns.SnsFacebookActivity;
import kr.co.obsavia.walkle.util.ILog;

public class WorldWideFragment extends BaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    private Button m_vGoLoginPageBtn;
    private ViewGroup m_vSearchBtn;
    private ExpandableListView m_vList;

    private ViewGroup m_vRequireLoginContainer;
    private ViewGroup m_vListContainer;

    private ArrayList<WorldWideListGroupData> m_arrListData;
    private WorldWideExpandableAdapter m_adapter;

    /**
     * Cleared only when the favorite request answers, on success or failure. While logged out no
     * request is sent, so the flag stays set and is checked again on the next resume.
     */
    private boolean m_bRefreshFavoriteList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_vRoot = (ViewGroup) inflater.inflate(R.layout.fragment_world_wide, container, false);

        initControls();
        initListeners();
        updateViews();

        // The groups must exist before updateListView builds the adapter over m_arrListData; both
        // start empty, so the list stays blank until a request completes.
        initListGroupData();
        updateListView();

        return m_vRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(m_bRefreshFavoriteList) requestFavoriteList();
    }

    @Override
    protected void initControls() {
        m_vRequireLoginContainer = (ViewGroup) m_vRoot.findViewById(R.id.WorldWideFragment_RequireLoginLayout);
        m_vGoLoginPageBtn = (Button) m_vRoot.findViewById(R.id.RequireLoginLayout_GoLoginPageBtn);
        m_vListContainer = (ViewGroup) m_vRoot.findViewById(R.id.WorldWideFragment_ListContainer);
        m_vSearchBtn = (ViewGroup) m_vRoot.findViewById(R.id.WorldWideFragment_SearchBtn);
        m_vList = (ExpandableListView) m_vRoot.findViewById(R.id.WorldWidFragment_ListView);

    }

    @Override
    protected void initListeners() {
        m_vGoLoginPageBtn.setOnClickListener(this);
        m_vSearchBtn.setOnClickListener(this);
        m_vList.setOnGroupClickListener(this);
        m_vList.setOnChildClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.RequireLoginLayout_GoLoginPageBtn) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            sendGAClickEvent(R.string.ga_evtname_no_login_rank_sign_up_or_login_btn);
        } else if (v.getId() == R.id.WorldWideFragment_SearchBtn) {
            Intent intent = new Intent(getActivity(), SearchUserActivity.class);
            // SINGLE_TOP reuses the search screen if it is already on top instead of stacking
            // another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            sendGAClickEvent(R.string.ga_evtname_rank_search_btn);
        } else if(v.getId() == R.id.WorldWideGroupItem_AddFacebookFriendBtn) {
            Intent intent = new Intent(getActivity(), SnsFacebookActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // These three extras ask the Facebook screen to log in, fetch the friend list and link
            // the account in one pass; its result comes back under REQ_CODE_FACEBOOK.
            intent.putExtra(SnsFacebookActivity.KEY_FB_LOGIN, true);
            intent.putExtra(SnsFacebookActivity.KEY_GET_FRIEND_LIST, true);
            intent.putExtra(SnsFacebookActivity.KEY_LINK_FACEBOOK, true);
            startActivityForResult(intent, SnsFacebookActivity.REQ_CODE_FACEBOOK);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // 즐겨찾기와, 월드와이드 두개의 그룹 데이터 생성
    private void initListGroupData() {
        // The add order fixes the indices used elsewhere: the favorite callback writes get(0) and
        // the random-user callback writes get(1).
        m_arrListData = new ArrayList<WorldWideListGroupData>();

        WorldWideListGroupData favorite = new WorldWideListGroupData();
        favorite.setLabel(getString(R.string.WorldWideFragment_FavoriteLabel));
        m_arrListData.add(favorite);

        WorldWideListGroupData worldWide = new WorldWideListGroupData();
        worldWide.setLabel(getString(R.string.WorldWideFragment_WorldWideLabel));
        m_arrListData.add(worldWide);
    }

    private void updateListView() {
        // The adapter is created once per list. onLogin nulls it so that a new adapter is bound to
        // the list built afterwards; otherwise a notify refreshes the current one.
        if (m_adapter == null) {
            m_adapter = new WorldWideExpandableAdapter(getActivity(), m_arrListData, this);
            m_vList.setAdapter(m_adapter);
        }
        m_adapter.notifyDataSetChanged();

        // 두개의 그룹 데이터 모두 열어둠.
        for (int i = 0; i < m_adapter.getGroupCount(); i++) m_vList.expandGroup(i, false);
    }

    /**
     * Does nothing when logged out, so the random list and the redraw are reached only through
     * this request.
     */
    private void requestFavoriteList() {
        if(MyProfile.isLoggedIn()){
            NetworkRequest req = new NetworkRequest(getActivity());
            ILog.d("requestFavoriteList id = " + MyProfile.getInstance().getUserId());
            req.addParam("id", MyProfile.getInstance().getUserId());
            req.requestAPI_POST(NetworkAPI.API_GET_FRIEND_LIST, new NetworkRequest.OnNetworkResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    UserListResponse response = NetworkUtil.parse(jsonData, UserListResponse.class);

                    ArrayList<Profile> arrTempFavorite = new ArrayList<Profile>();
                    // A null response or a missing friend list falls back to an empty list, so
                    // group 0 is cleared rather than left holding stale users.
                    if (response != null && response.getArrFriendList() != null) arrTempFavorite = response.getArrFriendList();

                    m_arrListData.get(0).setArrUsers(arrTempFavorite);
                    // The random list is requested in both branches, so group 1 and the redraw
                    // follow even when favorites fail.
                    requestRandomUserList();
                    m_bRefreshFavoriteList = false;
                }

                @Override
                public void onFailure(VolleyError error) {
                    requestRandomUserList();
                    m_bRefreshFavoriteList = false;
                }
            });
        }
    }

    private void requestRandomUserList() {
        NetworkRequest req = new NetworkRequest(getActivity());
        req.addParam("id", MyProfile.getInstance().getUserId());
        req.requestAPI_POST(NetworkAPI.API_GET_RANDOM_USER_LIST, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                UserListResponse response = NetworkUtil.parse(jsonData, UserListResponse.class);
                ArrayList<Profile> arrTempRandomUser = new ArrayList<Profile>();
                // Same empty fallback as for favorites; on failure group 1 keeps its old users,
                // but the view is still refreshed.
                if (response != null && response.getArrRandomUserList() != null) arrTempRandomUser = response.getArrRandomUserList();

                m_arrListData.get(1).setArrUsers(arrTempRandomUser);
                updateListView();
            }

            @Override
            public void onFailure(VolleyError error) {
                updateListView();
            }
        });
    }

    @Override
    public void onLogin() {
        super.onLogin();

        m_adapter = null; // 새로 생성하기 위해.
        // The login prompt and list container switch at once, while the list content is redrawn
        // only when the chained requests finish.
        updateViews();
        initListGroupData();
        requestFavoriteList();
    }

    private void updateViews() {
        if(MyProfile.isLoggedIn()){
            m_vRequireLoginContainer.setVisibility(View.GONE);
            m_vListContainer.setVisibility(View.VISIBLE);
        } else {
            m_vRequireLoginContainer.setVisibility(View.VISIBLE);
            m_vListContainer.setVisibility(View.GONE);
        }
    }



        /**
         * Returning true consumes group taps, so the default collapse never runs and both groups
         * stay open as updateListView left them.
         */
        @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Children are Profile objects from the group's user list; only the id is taken, and the
        // full profile is loaded from the server before anything opens.
        Profile profile = (Profile) m_adapter.getChild(groupPosition, childPosition);
        requestGetUserProfile(profile.getUserId());
        sendGAClickEvent(R.string.ga_evtname_rank_other_profile_btn);
        return false;
    }


    private void requestGetUserProfile(String profileId) {
        NetworkRequest req = new NetworkRequest(getActivity());
        // This suppresses only NetworkRequest's generic dialog for transport failures; those
        // failures show the profile-load error in onFailure instead.
        req.setNetworkErrorDialogDisabled();
        // id is the signed-in user and find_id is the user being looked up.
        req.addParam("id", MyProfile.getInstance().getUserId());
        req.addParam("find_id", profileId);
        req.requestAPI_POST(NetworkAPI.API_GET_USER_PROFILE, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                if (getActivity() == null) return; // the screen was left before the answer
                Profile profile = NetworkUtil.parse(jsonData, Profile.class);
                if (profile == null) {
                    ((BaseActivity) getActivity()).showErrorDialog(R.string.Dialog_Msg_Fail_To_Load_Profile);
                } else {
                    openUserProfileActivity(profile);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showErrorDialog(R.string.Dialog_Msg_Fail_To_Load_Profile);
            }
        });

    }

    private void openUserProfileActivity(Profile profile) {
        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The profile travels as a Gson JSON string, so UserProfileActivity has to parse
        // KEY_PROFILE back into a Profile.
        intent.putExtra(UserProfileActivity.KEY_PROFILE, new Gson().toJson(profile));
        startActivity(intent);
    }


    /**
     * Defers the reload to the next onResume, unlike refreshWorldWideList, which starts it at
     * once.
     */
    public void setRefreshFavoriteList(){
        m_bRefreshFavoriteList = true;
    }

    public void refreshWorldWideList(){
        requestFavoriteList();
    }

}
