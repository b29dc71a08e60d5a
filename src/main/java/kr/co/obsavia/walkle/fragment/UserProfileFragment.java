/*
 * Profile screen for the signed-in user or another user: a profile header with step records, and a
 * paged list of top-level comments followed by their replies, fetched from the server.
 * m_profileData comes from setProfile, or from MyProfile on login for the own profile.
 * refreshProfile resets paging, redraws the views and requests the first page. parseCommentList
 * appends each page to m_arrComments, and updateCommentList binds it to the adapter. onScroll
 * requests later pages, guarded by m_bLockListView and m_bLastPage. The header sits in its own
 * container while there are no comments and becomes a list header row once there are.
 */
package kr.co.obsavia.walkle.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.activity.BaseActivity;
import kr.co.obsavia.walkle.activity.LoginActivity;
import kr.co.obsavia.walkle.activity.MoreSubCommentActivity;
import kr.co.obsavia.walkle.activity.SettingActivity;
import kr.co.obsavia.walkle.activity.UserProfileActivity;
import kr.co.obsavia.walkle.activity.WriteCommentActivity;
import kr.co.obsavia.walkle.adapter.CommentListAdapter;
import kr.co.obsavia.walkle.data.Comment;
import kr.co.obsavia.walkle.data.CommentResponse;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.dialog.CustomDialog;
import kr.co.obsavia.walkle.dialog.CustomLargeImageDialog;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.network.NetworkUtil;
import kr.co.obsavia.walkle.ui.FooterProgressView;
import kr.co.obsavia.walkle.ui.ProfileHeaderView;
import kr.co.obsavia.walkle.util.ILog;

public class UserProfileFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    /**
     * Sent as the request limit and compared against the number of top-level comments in a reply;
     * replies to comments are not counted, so a page can hold more than 20 rows.
     */
    private final int PAGE_LIMIT = 20;

    // VIEWS
    private ProfileHeaderView m_vProfileHeader;
    /**
     * Holds the profile header while the comment list is empty.
     */
    private RelativeLayout m_vProfileHeaderContainer;
    private TextView m_vUserName;
    private Button m_vSettingBtn;
    private ViewGroup m_vUserNameContainer;
    private ViewGroup m_vCommentContainer;
    private ListView m_vList;
	private TextView m_vNoCommentMsg;
    private ViewGroup m_vWriteBtn;
    private ViewGroup m_vFootprintBtn;
    private ViewGroup m_vRequiredLoginView;
    private Button m_vGoLoginPageBtn;
    /**
     * Footer row for the list; it is added only in initControls and removed once the last page
     * arrives.
     */
    private FooterProgressView m_vFooterProgress;

    // DATA
    private Profile m_profileData;
    /**
     * Top-level comments and their replies in display order; the same list object is handed to the
     * adapter.
     */
    private ArrayList<Comment> m_arrComments;
    private CommentListAdapter m_adapter;
    
    /**
     * True when the shown user id differs, ignoring case, from the signed-in user's id; only
     * setProfile sets it.
     */
    private boolean m_bOtherProfile;
    private boolean m_bLockListView;
    /**
     * Set when a page brought fewer than PAGE_LIMIT top-level comments; onScroll then stops
     * requesting pages.
     */
    private boolean m_bLastPage;
    /**
     * Count of top-level comments received so far, used as the next request offset; rows that are
     * replies are not counted.
     */
    private int m_iOffset;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		m_vRoot = (ViewGroup)inflater.inflate(R.layout.fragment_user_profile, container, false);
		initControls();
		initListeners();
		
		// The header must exist before refreshProfile, because updateViews dereferences
		// m_vProfileHeader.
		initProfileHeader();
		refreshProfile();
		return m_vRoot;
	}
	
	/**
	 * Builds a new header each time and first detaches the old one from the list or container, so
	 * the header appears exactly once. The adapter is cleared around addHeaderView because older
	 * ListView versions refuse header rows once an adapter is set.
	 */
	private void initProfileHeader() {
        // Initiate profile header
        if (m_vList.getHeaderViewsCount() != 0) {
            m_vList.removeHeaderView(m_vProfileHeader);
        }
        if (m_vProfileHeaderContainer.getChildCount() != 0) {
            m_vProfileHeaderContainer.removeAllViews();
        }

        ILog.w("initProfileHeader");

        m_vProfileHeader = new ProfileHeaderView(getActivity());
        m_vProfileHeader.m_vProfileImg.setOnClickListener(this);

        // With no comments the list may be hidden, so the header goes into the container;
        // otherwise it becomes a list header and scrolls with the comments.
        if (m_arrComments == null || m_arrComments.isEmpty()) {
            m_vProfileHeaderContainer.addView(m_vProfileHeader);
        } else {
            m_vList.setAdapter(null);
            m_vList.addHeaderView(m_vProfileHeader);
            m_vList.setAdapter(m_adapter);
        }
	}
	
	/**
	 * Login decides whether the comment area is shown; on another user's profile the footprint
	 * button replaces the name-and-settings row.
	 */
	private void updateViews() {
		if(MyProfile.isLoggedIn()) {
			m_vRequiredLoginView.setVisibility(View.GONE);
			m_vCommentContainer.setVisibility(View.VISIBLE);
		} else {
			m_vRequiredLoginView.setVisibility(View.VISIBLE);
			m_vCommentContainer.setVisibility(View.GONE);
		}
				
		if(m_bOtherProfile) {
			m_vFootprintBtn.setVisibility(View.VISIBLE);
			m_vUserNameContainer.setVisibility(View.GONE);
		} else {
			m_vFootprintBtn.setVisibility(View.GONE);
			m_vUserNameContainer.setVisibility(View.VISIBLE);
		}

		ILog.e("update views otherprofile? = " + m_bOtherProfile);
		m_vProfileHeader.setOtherProfile(m_bOtherProfile);

		if(m_profileData != null){
			m_vUserName.setText(m_profileData.getUserName());
			m_vProfileHeader.setProfile(m_profileData);
            // Pushes the profile's stored records through onStepsChanged, which forwards them to
            // the header only on the own profile.
            onStepsChanged(m_profileData.getRecordData().getToday(),
				m_profileData.getRecordData().getThisWeek(),
				m_profileData.getRecordData().getTotal(),
				m_profileData.getRecordData().getBestRecord());
		}
	}
	
	/**
	 * Needs a profile with a non-empty id and a logged-in user; otherwise it returns without
	 * sending anything.
	 */
	private void requestCommentList() {	
		if(m_profileData != null && !m_profileData.getUserId().isEmpty() && MyProfile.isLoggedIn()) { 
			m_bLockListView = true; // the scroll handler asks for no page while this one loads
			NetworkRequest req = new NetworkRequest(getActivity());
			req.addParam("id", m_profileData.getUserId());
			// Example: after one full page m_iOffset is 20, so the next request asks for 20
			// top-level comments from offset 20.
			req.addParam("offset", String.valueOf(m_iOffset));
			req.addParam("limit", String.valueOf(PAGE_LIMIT));
	
			req.requestAPI_POST(NetworkAPI.API_COMMENT_LIST, new NetworkRequest.OnNetworkResponseListener() {
				
				@Override public void onSuccess(String jsonData) {
					parseCommentList(jsonData);
				}
				
				@Override public void onFailure(VolleyError error) {
					m_bLockListView = false; // a later scroll asks for the page again
                    initProfileHeader();
					updateViews();
				}
			});
		}
	}
	
	
	/**
	 * A reply that fails to parse, or has no comment list, changes nothing.
	 */
	private void parseCommentList(String jsonData) {
		CommentResponse response = NetworkUtil.parse(jsonData, CommentResponse.class);	
		if(response != null && response.getCommentList() != null) {
			if(m_arrComments == null) {
				m_arrComments = new ArrayList<Comment>();
			}
			
			// Offset 0 means the first page after a refresh, so rows left from before are dropped.
			if(m_iOffset == 0) {
				m_arrComments.clear();
			}
			
			int addedCommentCnt = 0;		// parent comment count
			int childCount = 0;				// child comment count
			int addedChildCount = 0;		// added sorted child comment count
			String parentSeq = "";			// parent comment sequence
			// The server list is flat: each top-level comment is followed by its replies. The loop
			// tracks the current parent's reply count so it can mark a closing reply. Example: for
			// a parent with 3 replies, the third is marked; for a parent with 8, the fifth and any
			// later ones are marked, each with reply size 8 and the parent's seq.
			for(Comment comment : response.getCommentList()) {
				if(comment.isComment()) {
					addedCommentCnt ++;
                    if(comment.hasSubComment()) {
                        childCount = comment.getReplySize();
                        addedChildCount = 0;
                        parentSeq = comment.getSeq();
                    } else {
                        childCount = 0;
                        addedChildCount = 0;
                    }
				} else {
					addedChildCount ++;
					
					// last shown child of its parent (at most 5 are shown)
					if(addedChildCount >= childCount || addedChildCount >= 5) {
						comment.setLastComment(true);
                        comment.setReplySize(childCount);
                        comment.setParentSeq(parentSeq);
					}
				}
				m_arrComments.add(comment);
			}
			
			// Example: a reply with 20 top-level comments leaves paging open, while one with 7
			// marks the last page and drops the footer.
			if(addedCommentCnt < PAGE_LIMIT) {
				if(m_vList.getFooterViewsCount() > 0) {
					m_vList.removeFooterView(m_vFooterProgress);
				}
				m_bLastPage = true;
			} else {
				m_bLastPage = false;
			}
			
			m_iOffset += addedCommentCnt;
			
			// An empty result drops the adapter, so updateCommentList builds a new one and moves
			// the header back into the container.
			if(m_arrComments.size() == 0) {
				m_adapter = null;
				m_vList.setAdapter(null);
			}
			updateCommentList();
		}
	}
	
	/**
	 * A missing adapter is rebuilt together with the header placement, because where the header
	 * goes depends on whether comments exist. The load lock is always released here.
	 */
	private void updateCommentList() {
		if(m_adapter == null) {
			m_adapter = new CommentListAdapter(getActivity(), m_arrComments, this);
			m_vList.setAdapter(m_adapter);

			initProfileHeader();
			updateViews();
		} 
		
		m_adapter.notifyDataSetChanged();
		m_bLockListView = false;
		
		// Counts the adapter's rows; with none, the list is hidden and a message is shown instead.
		// On another user's profile the message includes that user's name.
		if(m_adapter.getCount() <= 0) {
			m_vList.setVisibility(View.GONE);
			m_vNoCommentMsg.setVisibility(View.VISIBLE);
			
			if(m_bOtherProfile) {
				m_vNoCommentMsg.setText(String.format(getString(R.string.UserProfileFragment_NoCommentMsg_OtherProfile), m_profileData.getUserName()));
			} else {
				m_vNoCommentMsg.setText(getString(R.string.UserProfileFragment_NoCommentMsg_MyProfile));
			}
		} else {
			m_vList.setVisibility(View.VISIBLE);
			m_vNoCommentMsg.setVisibility(View.GONE);
		}

		
	}

	@Override
	protected void initControls() {
		m_vUserNameContainer = (ViewGroup)m_vRoot.findViewById(R.id.UserProfileFragment_UserNameContainer);
		m_vUserName = (TextView)m_vRoot.findViewById(R.id.UserProfileFragment_UserName);
		m_vSettingBtn = (Button)m_vRoot.findViewById(R.id.UserProfileFragment_SettingBtn);
		m_vProfileHeaderContainer = (RelativeLayout)m_vRoot.findViewById(R.id.UserProfileFragment_ProfileHeaderTarget);
		m_vRequiredLoginView = (ViewGroup)m_vRoot.findViewById(R.id.UserProfileFragment_RequireLoginLayout);
		m_vCommentContainer = (ViewGroup)m_vRoot.findViewById(R.id.UserProfileFragment_CommentContainer);
		m_vList = (ListView)m_vRoot.findViewById(R.id.UserProfileFragment_ListView);
		m_vNoCommentMsg = (TextView)m_vRoot.findViewById(R.id.UserProfileFragment_NoCommentMsg);
		m_vWriteBtn = (ViewGroup)m_vRoot.findViewById(R.id.UserProfileFragment_WriteBtn);
		m_vFootprintBtn = (ViewGroup)m_vRoot.findViewById(R.id.UserProfileFragment_FootPrintBtn);
		m_vGoLoginPageBtn = (Button)m_vRoot.findViewById(R.id.RequireLoginLayout_GoLoginPageBtn);
		m_vFooterProgress = new FooterProgressView(getActivity());
		// The footer is added before any adapter is set, so it is present from the first page.
		m_vList.addFooterView(m_vFooterProgress);
	}

	@Override
	protected void initListeners() {
		m_vSettingBtn.setOnClickListener(this);
		m_vGoLoginPageBtn.setOnClickListener(this);
		m_vWriteBtn.setOnClickListener(this);
		m_vFootprintBtn.setOnClickListener(this);
		m_vList.setOnItemLongClickListener(this);
		m_vList.setOnScrollListener(this);
	}

	/**
	 * Handles clicks by view id, including views inside comment rows, since this fragment is
	 * passed to the adapter as their listener. Those row views carry a String tag that holds
	 * either a comment seq or a user id.
	 */
	@Override
	public void onClick(View v) {       
    if(v.getId() == R.id.UserProfileFragment_SettingBtn) {
        startActivity(new Intent(getActivity(), SettingActivity.class));
		    sendGAClickEvent(R.string.ga_evtname_my_setting_btn);
		} else if(v.getId() == R.id.ProfileHeaderView_ProfileImg) {
			// The large image opens only when the profile has a non-empty image URL.
			if(m_profileData.getProfileImgUrl().length() > 0){
				new CustomLargeImageDialog(getContext(), m_profileData.getProfileImgUrl()).show();
            }
		} else if(v.getId() == R.id.RequireLoginLayout_GoLoginPageBtn) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			sendGAClickEvent(R.string.ga_evtname_no_login_my_sign_up_or_login_btn);
		} else if(v.getId() == R.id.UserProfileFragment_WriteBtn) {
			// The second argument tells WriteCommentActivity whether the user is writing on their
			// own profile.
			openWriteCommentActivity(null, MyProfile.getInstance().getUserId().equals(m_profileData.getUserId()));

			if(MyProfile.getInstance().getUserId().equalsIgnoreCase(m_profileData.getUserId())) {
				sendGAScreenName(R.string.ga_scrname_post);
				sendGAClickEvent(R.string.ga_evtname_my_post_btn);
			} else {
				sendGAScreenName(R.string.ga_scrname_other_post);
				sendGAClickEvent(R.string.ga_evtname_other_profile_post_btn);
			}
		} else if(v.getId() == R.id.MainCommentItem_SubCommentBtn) {
			// The tag holds the parent comment's seq, so the comment written next becomes a reply
			// to it.
			String refSeq = (String)v.getTag();
			openWriteCommentActivity(refSeq, MyProfile.getInstance().getUserId().equals(m_profileData.getUserId()));

			if(MyProfile.getInstance().getUserId().equalsIgnoreCase(m_profileData.getUserId())) {
				sendGAScreenName(R.string.ga_scrname_write_comment);
				sendGAClickEvent(R.string.ga_evtname_my_write_comment_btn);
			} else {
				sendGAScreenName(R.string.ga_scrname_other_write_comment);
				sendGAClickEvent(R.string.ga_evtname_other_profile_write_comment_btn);
			}

		} else if(v.getId() == R.id.UserProfileFragment_FootPrintBtn) {
			requestFootprint();
			
			sendGAClickEvent(R.string.ga_evtname_other_profile_foot_print_btn);

		} else if(v.getId() == R.id.MainCommentItem_ProfileImg
			|| v.getId() == R.id.MainCommentItem_UserName
			|| v.getId() == R.id.SubCommentItem_ProfileImg
			|| v.getId() == R.id.SubCommentItem_UserName) {
			// The tag holds the id of the user whose image or name was tapped.
			String targetUserId = (String)v.getTag();
			openOtherUserProfile(targetUserId);

        } else if(v.getId() == R.id.SubCommentItem_MoreSubCommentBtn) {
            // The tag holds the seq that MoreSubCommentActivity opens.
            Intent intent = new Intent(getActivity(), MoreSubCommentActivity.class);
            intent.putExtra(MoreSubCommentActivity.KEY_SEQUENCE, (String) v.getTag());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }


	/**
	 * Posts a comment on the shown profile with the signed-in user as writer. On success the whole
	 * profile reloads; a failure is silent.
	 */
	private void requestFootprint() {
		NetworkRequest req = new NetworkRequest(getActivity());

		
		req.addParam("id", m_profileData.getUserId());
		req.addParam("writer_id", MyProfile.getInstance().getUserId());

		String strFootprint = getString(R.string.UserProfileFragment_Comment_Footprint);
		// Formats today's steps with thousands separators, e.g. 12345 becomes "12,345", before it
		// fills the footprint text.
		String strRecord = new DecimalFormat("#,##0").format(MyProfile.getInstance().getRecordData().getToday());
		String content = String.format(strFootprint, strRecord);
		req.addParam("content", content);
		
		req.requestAPI_POST(NetworkAPI.API_COMMENT_WRITE, new NetworkRequest.OnNetworkResponseListener() {
			
			@Override
			public void onSuccess(String jsonData) {
				Toast.makeText(getActivity(), R.string.Toast_footprint_succeed, Toast.LENGTH_SHORT).show();
				refreshProfile();
			}
			
			@Override
			public void onFailure(VolleyError error) {
			}
		});
	}
	
	/**
	 * Ids equal to the shown profile or to the signed-in user are ignored, compared without case.
	 */
	private void openOtherUserProfile(String userId) {
		// 내 자신으로 가는 것은 막도록 함
		if(m_profileData.getUserId().equalsIgnoreCase(userId)
			|| MyProfile.getInstance().getUserId().equalsIgnoreCase(userId)) {
		    return;
		} else {
			// 다른 사용자로 가는것만 가능.
			requestGetUserProfile(userId);

			if(MyProfile.getInstance().getUserId().equalsIgnoreCase(m_profileData.getUserId())) {
				sendGAClickEvent(R.string.ga_evtname_my_other_profile_photo_btn);
			} else {
				sendGAClickEvent(R.string.ga_evtname_other_profile_other_profile_photo_btn);
			}
		}
	}
	
	/**
	 * The request's own error dialog is turned off, so these callbacks show the profile-load error
	 * themselves.
	 */
	private void requestGetUserProfile(String profileId) {
		NetworkRequest req = new NetworkRequest(getActivity());
		req.setNetworkErrorDialogDisabled();
		// my user id
		req.addParam("id", MyProfile.getInstance().getUserId());
		req.addParam("find_id", profileId);

		req.requestAPI_POST(NetworkAPI.API_GET_USER_PROFILE, new NetworkRequest.OnNetworkResponseListener() {

			@Override
			public void onSuccess(String jsonData) {
				if(getActivity() == null) return; // the screen was left before the answer
				Profile profile = NetworkUtil.parse(jsonData, Profile.class);
				if(profile == null) {
					((BaseActivity)getActivity()).showErrorDialog(R.string.Dialog_Msg_Fail_To_Load_Profile);
				} else {
					// A screen that already shows another user is reused for the new profile; the
					// own profile screen opens a new UserProfileActivity instead.
					if(m_bOtherProfile) {
						setProfile(profile);
						refreshProfile();
					} else {
						openUserProfileActivity(profile);
					}
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				if(getActivity() == null) return;
				((BaseActivity)getActivity()).showErrorDialog(R.string.Dialog_Msg_Fail_To_Load_Profile);
			}
		});
	}
	
	private void openUserProfileActivity(Profile profile) {
		  Intent intent = new Intent(getActivity(), UserProfileActivity.class);
		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		  // The profile travels as a Gson JSON string under KEY_PROFILE.
		  intent.putExtra(UserProfileActivity.KEY_PROFILE, new Gson().toJson(profile));
		  startActivity(intent);
	}
	
	/**
	 * Started for a result so that onActivityResult can reload the comments after a successful
	 * write.
	 */
	private void openWriteCommentActivity(String refSeq, boolean fromMy) {
		Intent intent = new Intent(getActivity(), WriteCommentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(WriteCommentActivity.KEY_PROFILE_ID, m_profileData.getUserId());
		intent.putExtra(WriteCommentActivity.KEY_FROM_MY, fromMy);

		// A null or empty refSeq leaves the extra out, which means a top-level comment.
		if(refSeq != null && !refSeq.isEmpty()) {
			intent.putExtra(WriteCommentActivity.KEY_REFERENCE_SEQ, refSeq);
		}
		startActivityForResult(intent, WriteCommentActivity.REQ_CODE_WRITE);
	}
	
	/**
	 * Only stores the profile and the other-profile flag; views change on the next refreshProfile.
	 * A null profile fails here on getUserId.
	 */
	public void setProfile(Profile profile) {
		m_profileData = profile;
		m_bOtherProfile = !m_profileData.getUserId().equalsIgnoreCase(MyProfile.getInstance().getUserId());
	}
	
	/*
     StepService.StepCallback interface methods
    */
	@Override
	public void onStepsChanged(int today, int thisWeek, int total,
			String bestRecord) {
		super.onStepsChanged(today, thisWeek, total, bestRecord);
		// Live step counts go only to the own profile's header, and the header is null until
		// onCreateView has run.
		if(m_vProfileHeader != null && !m_bOtherProfile) {
			m_vProfileHeader.notifyStepChanged(today, thisWeek, total, bestRecord, MyProfile.getInstance().getRecordData().getUpdateDate());
		}
	}
	
	/**
	 * Resets paging to the first page. Dropping the adapter makes updateCommentList rebuild it and
	 * place the header again.
	 */
	public void refreshProfile() {
		// Initiate data
		if(m_arrComments != null) {
			m_arrComments.clear();
			m_adapter = null;
		}
		m_iOffset = 0;

		// Update views
		updateViews();

		// Request comment list
		requestCommentList();
	}
	
	/*
      MyProfile.LoginStateChangedListener interface methods
    */
	@Override
	public void onLogin() {
		super.onLogin();
		// Only the own-profile screen switches its data to MyProfile; a screen showing another
		// user keeps that user.
		if(!m_bOtherProfile) {
			m_profileData = MyProfile.getInstance();
			refreshProfile();
		}
	}

	@Override
	public void onLogout() {
		super.onLogout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == WriteCommentActivity.REQ_CODE_WRITE && resultCode == Activity.RESULT_OK) {
			// 성공적으로 메시지를 작성한 후 콜백
			refreshProfile();
		}
	}

	/**
	 * The position counts header rows, so it is shifted to an adapter index before any lookup.
	 * Only the comment's writer may delete it; anyone else gets a toast and true is returned.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long arg3) {
		boolean result;
		// 헤더가 있으면 그만큼 위치를 보정해야 한다. The header and footer rows hold no comment.
		int index = position - m_vList.getHeaderViewsCount();
		if(m_adapter == null || index < 0 || index >= m_adapter.getCount()) {
			return false;
		}
		Comment comment = (Comment)m_adapter.getItem(index);
		if(!comment.getWriterId().equalsIgnoreCase(MyProfile.getInstance().getUserId())) {
			// 삭제 권한 없음
			Toast.makeText(getActivity(), getString(R.string.Toast_Comment_NoHasDeletePermission), Toast.LENGTH_SHORT).show();
			result = true;
		}else{
			// Copied into finals so that the dialog's click handler can use them.
			final String commentSeq = comment.getSeq();
			final boolean isComment = comment.isComment();

			CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DialogType.MESSAGE_TWO_BUTTON);
			// The dialog text depends on whether this is a top-level comment, and whether it has
			// replies, or a reply.
			if(comment.isComment()) {
				dialog.setTitle(R.string.Dialog_Comment_Title_Delete1Depth);
				if(comment.hasSubComment()) {
					dialog.setContentMessage(R.string.Dialog_Comment_Message_Delete1DepthHas2DepthCommnet);
				} else {
					dialog.setContentMessage(R.string.Dialog_Comment_Message_Delete1Depth);
				}
			} else {
				dialog.setTitle(R.string.Dialog_Comment_Title_Delete2Depth);
				dialog.setContentMessage(R.string.Dialog_Comment_Message_Delete2Depth);
			}
	    	
	    	dialog.setPositiveButton(R.string.Dialog_Comment_Btn_Delete, new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				requestDeleteComment(commentSeq, isComment);
    				dialog.dismiss();
    			}
    		});
	    	
	    	dialog.setNegativeButton(R.string.Dialog_Btn_Cancel, null);
	    	dialog.show();
	    	
			// For the comment's writer the long click returns false after showing the dialog.
			result = false;
		}
		return result;
	}
	
	/**
	 * isComment is sent as "1" or "0". A successful delete reloads the comments from the first
	 * page.
	 */
	private void requestDeleteComment(String commentSeq, boolean isComment) {
		NetworkRequest req = new NetworkRequest(getActivity());
		req.addParam("seq", commentSeq);
		req.addParam("isComment", isComment ? "1" : "0");
		
		req.requestAPI_POST(NetworkAPI.API_COMMENT_DELETE, new NetworkRequest.OnNetworkResponseListener() {
			
			@Override
			public void onSuccess(String jsonData) {
				Toast.makeText(getActivity(), getString(R.string.Toast_Comment_DeleteSuccess), Toast.LENGTH_SHORT).show();
				refreshProfile();
			}
			
			@Override
			public void onFailure(VolleyError error) {
				Toast.makeText(getActivity(), getString(R.string.Toast_Comment_DeleteFailed), Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Example: with 25 rows and 10 visible, loadingOffset is 15, so the next page is requested
	 * once the first visible row reaches 15. totalItemCount includes the header and footer rows.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int loadingOffset = totalItemCount - visibleItemCount;
		// A zero total means the list has no rows yet, so nothing is requested.
		if(firstVisibleItem >= loadingOffset && totalItemCount != 0) {
			// 로딩 중이거나 마지막 페이지이면 다음 페이지를 요청하지 않는다.
			if(!m_bLockListView && !m_bLastPage) {
				m_bLockListView = true;
				requestCommentList();
			}
		}
	}

}
