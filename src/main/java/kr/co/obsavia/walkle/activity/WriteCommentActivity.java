/*
 * One screen writes either a top-level post or a reply, depending on whether a reference seq extra
 * is present. It posts the content to the comment-write API and finishes with RESULT_OK on
 * success. Extras are read once in updateViews into fields that onClick, the request and analytics
 * all use. Analytics names branch on m_bFromMy and the mode, giving four event names per action.
 */
package kr.co.obsavia.walkle.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;

public class WriteCommentActivity extends BaseActivity implements View.OnClickListener {
	public static final int REQ_CODE_WRITE = 1000;
	
	/**
	 * Extra keys the caller sets: the target profile id, an optional reference seq for replies,
	 * and whether the screen was opened from the user's own profile.
	 */
	public static final String KEY_PROFILE_ID = "profile_id";
	public static final String KEY_REFERENCE_SEQ = "reference_seq";
	public static final String KEY_FROM_MY = "from_my";
	
	private ViewGroup m_vBackBtn;
	private TextView m_vTitle;
	private EditText m_vContentEdt;
	private Button m_vWriteBtn;
	
	/**
	 * Values taken from the extras; they stay null or false when the extras are absent.
	 */
	private String m_strProfileId;
	private String m_strReferenceSeq;
	private boolean m_bIsCommentMode;
	private boolean m_bFromMy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControls();
		initListeners();
		updateViews();
	}
	
	private void initControls() {
		setContentView(R.layout.activity_write_comment);
		m_vBackBtn = (ViewGroup) findViewById(R.id.WriteCommentActivity_BackBtn);
		m_vTitle = (TextView) findViewById(R.id.WriteCommentActivity_Title);
		m_vContentEdt = (EditText) findViewById(R.id.WriteCommentActivity_ContentEdt);
		m_vWriteBtn = (Button) findViewById(R.id.WriteCommentActivity_WriteBtn);
	}
	
	private void initListeners() {
		m_vBackBtn.setOnClickListener(this);
		m_vWriteBtn.setOnClickListener(this);
	}
	
	private void updateViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_strProfileId = bundle.getString(KEY_PROFILE_ID, null);
			m_strReferenceSeq = bundle.getString(KEY_REFERENCE_SEQ, null);
			m_bFromMy = bundle.getBoolean(KEY_FROM_MY, false);
		}
		
		// For example, a reference seq of null or "" gives false (post), and "42" gives true
		// (reply). When true, the reply title is shown and "ref_seq" is sent.
		m_bIsCommentMode = (m_strReferenceSeq != null && m_strReferenceSeq.length() > 0);
		
		if (m_bIsCommentMode) {
			m_vTitle.setText(getString(R.string.WriteCommentActivity_Title_ReplyWrite));
		} else {
			m_vTitle.setText(getString(R.string.WriteCommentActivity_Title_CommentWrite));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.WriteCommentActivity_BackBtn) {
			// finish does not return early, so the analytics below still run.
			finish();
			if (m_bFromMy) {
				if (m_bIsCommentMode) {
					sendGAClickEvent(R.string.ga_evtname_my_write_comment_back_btn);
				} else {
					sendGAClickEvent(R.string.ga_evtname_my_post_back_btn);
				}
			} else {
				if (m_bIsCommentMode) {
					sendGAClickEvent(R.string.ga_evtname_other_write_comment_back_btn);
				} else {
					sendGAClickEvent(R.string.ga_evtname_other_post_back_btn);
				}
			}
		} else if (v.getId() == R.id.WriteCommentActivity_WriteBtn) { 
			// The register event is sent even if validation fails or the request later fails.
			requestWriteComment();
			if (m_bFromMy) {
				if (m_bIsCommentMode) {
					sendGAClickEvent(R.string.ga_evtname_my_write_comment_register_btn);
				} else {
					sendGAClickEvent(R.string.ga_evtname_my_post_register_btn);
				}
			} else {
				if (m_bIsCommentMode) {
					sendGAClickEvent(R.string.ga_evtname_other_write_comment_register_btn);
				} else {
					sendGAClickEvent(R.string.ga_evtname_other_post_register_btn);
				}
			}
		}
	}
	
	/**
	 * Empty content shows an error dialog and sends nothing. "id" is sent as read from the extras,
	 * even if it is null.
	 */
	private void requestWriteComment() {
		String content = m_vContentEdt.getText().toString();
		if (content != null && !content.isEmpty()) {
			NetworkRequest req = new NetworkRequest(this);
			req.addParam("id", m_strProfileId);
			req.addParam("writer_id", MyProfile.getInstance().getUserId());
			try {
				// If encoding throws, the "content" parameter is not added at all.
				content = URLEncoder.encode(content, "UTF-8");
				req.addParam("content", content);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (m_bIsCommentMode) {
				req.addParam("ref_seq", m_strReferenceSeq);
			}
			// On success: toast, RESULT_OK, then finish. On failure this listener does nothing and
			// the text stays in the editor.
			req.requestAPI_POST(NetworkAPI.API_COMMENT_WRITE, new NetworkRequest.OnNetworkResponseListener() {
				@Override
				public void onSuccess(String jsonData) {
					Toast.makeText(getApplicationContext(), R.string.Toast_write_succeed, Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onFailure(VolleyError error) { }
			});
		} else {
			showErrorDialog(getString(R.string.Dialog_Msg_RequireContentdInput));
		}
	}
	
	/**
	 * Same four-way event split as the back button, sent after default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (m_bFromMy) {
			if (m_bIsCommentMode) {
				sendGAClickEvent(R.string.ga_evtname_my_write_comment_back_press);
			} else {
				sendGAClickEvent(R.string.ga_evtname_my_post_back_press);
			}
		} else {
			if (m_bIsCommentMode) {
				sendGAClickEvent(R.string.ga_evtname_other_write_comment_back_press);
			} else {
				sendGAClickEvent(R.string.ga_evtname_other_post_back_press);
			}
		}
	}
}
