/*
 * Handles sign-in through an email and password form posted to the login API, plus buttons that
 * start Facebook login or sign-up for a result. A successful email login stores the returned
 * profile, marks the user logged in, registers the Firebase token, syncs record data and closes
 * the screen. A RESULT_OK from Facebook or sign-up also sends the token and closes the screen.
 * Each click is reported to analytics after its action runs.
 */
package kr.co.obsavia.walkle.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.network.NetworkUtil;
import kr.co.obsavia.walkle.push.IFirebaseInstanceIDService;
import kr.co.obsavia.walkle.sns.SnsFacebookActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ViewGroup m_vBackBtn;
	private ViewGroup m_vLoginWithFacebookBtn;
	private EditText m_vEmailEdt;
	private EditText m_vPasswordEdt;
	private Button m_vLoginBtn;
	private Button m_vCreateAccountBtn;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControls();
		initListeners();
		sendGAScreenName(R.string.ga_scrname_login);
	}

	private void initControls() {
		setContentView(R.layout.activity_login);
		m_vBackBtn = (ViewGroup) findViewById(R.id.LoginActivity_BackBtn);
		m_vLoginWithFacebookBtn = (ViewGroup) findViewById(R.id.LoginActivity_LoginWithFacebook);
		m_vEmailEdt = (EditText) findViewById(R.id.LoginActivity_EmailAddressEdt);
		m_vPasswordEdt = (EditText) findViewById(R.id.LoginActivity_PasswordEdt);
		m_vLoginBtn = (Button) findViewById(R.id.LoginActivity_LoginBtn);
		m_vCreateAccountBtn = (Button) findViewById(R.id.LoginActivity_CreateAccountByEmailBtn);
		
		// Adds the underline flag while keeping the button's existing paint flags.
		m_vCreateAccountBtn.setPaintFlags(m_vCreateAccountBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	private void initListeners() {
		m_vBackBtn.setOnClickListener(this);
		m_vLoginWithFacebookBtn.setOnClickListener(this);
		m_vLoginBtn.setOnClickListener(this);
		m_vCreateAccountBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.LoginActivity_BackBtn) {
			// finish() only schedules the close, so the analytics event after it is still sent.
			finish();
			sendGAClickEvent(R.string.ga_evtname_login_back_btn);
		} else if(v.getId() == R.id.LoginActivity_LoginWithFacebook) {
			loginWithFacebook();
			sendGAClickEvent(R.string.ga_evtname_login_start_with_facebook_btn);
		} else if(v.getId() == R.id.LoginActivity_LoginBtn) {
			requestEmailLogin();
			sendGAClickEvent(R.string.ga_evtname_login_sign_in_btn);
		} else if(v.getId() == R.id.LoginActivity_CreateAccountByEmailBtn) {
			Intent intent = new Intent(this, SignUpActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, SignUpActivity.REQ_CODE_SIGNUP);
			sendGAClickEvent(R.string.ga_evtname_login_sign_up_btn);
		}
	}

	private void loginWithFacebook() {
		Intent intent = new Intent(this, SnsFacebookActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Asks the Facebook screen both to log in and to fetch the friend list. Its result returns
		// through onActivityResult with REQ_CODE_FACEBOOK.
		intent.putExtra(SnsFacebookActivity.KEY_FB_LOGIN, true);
		intent.putExtra(SnsFacebookActivity.KEY_GET_FRIEND_LIST, true);
		startActivityForResult(intent, SnsFacebookActivity.REQ_CODE_FACEBOOK);		
	}

	private void requestEmailLogin() {
		String mailAddress = m_vEmailEdt.getText().toString();
		String password = m_vPasswordEdt.getText().toString();
		// Empty fields stop the request with an error dialog. The email is checked first, so with
		// both fields empty only the email message appears.
		if(mailAddress == null || mailAddress.isEmpty()){
			showErrorDialog(getString(R.string.Dialog_Msg_RequireEmailAddressInput)); return;
		}
		if(password == null || password.isEmpty()){
			showErrorDialog(getString(R.string.Dialog_Msg_RequirePasswordInput)); return;
		}

		NetworkRequest req = new NetworkRequest(this);
		// The password is sent Base64-encoded from the platform default charset. Base64.DEFAULT
		// ends the output with a line break, which becomes part of the sent value.
		password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
		req.addParam("mail", mailAddress);
		req.addParam("pw", password);
		req.requestAPI_POST(NetworkAPI.API_LOGIN_BY_MAIL, new NetworkRequest.OnNetworkResponseListener() {
			
			@Override
			public void onSuccess(String jsonData) {
				Toast.makeText(getApplicationContext(), R.string.Toast_login_success, Toast.LENGTH_SHORT).show();
				
				Profile userProfile = NetworkUtil.parse(jsonData, Profile.class);
				// The parsed profile goes through MyProfile.getUpdateProfile before it becomes the
				// stored profile, and setLogin follows once it is stored.
				userProfile = MyProfile.getUpdateProfile(userProfile);
				MyProfile.getInstance().setMyProfile(userProfile);
				MyProfile.setLogin();
				
				// Registration runs only when Firebase already holds a token; a null or empty
				// token skips it.
				String token = FirebaseInstanceId.getInstance().getToken();
				if(token != null && !token.isEmpty()) {
					IFirebaseInstanceIDService.sendRegistrationToServer(token);
				}
				updateRecordData();
				requestRecordUpdate();
				// Closes only after the profile, token and record calls have been started.
				finish();
			}
			
			@Override
			public void onFailure(VolleyError error) {
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result sends the push token, even for request codes other than the two
		// handled below.
		if(resultCode == RESULT_OK) {
			String token = FirebaseInstanceId.getInstance().getToken();
			if(token != null && !token.isEmpty()) {
				IFirebaseInstanceIDService.sendRegistrationToServer(token);
			}
			
			if(requestCode == SnsFacebookActivity.REQ_CODE_FACEBOOK) {
				finish();
			} else if(requestCode == SignUpActivity.REQ_CODE_SIGNUP) {
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The analytics event is sent after the default handling, which closes the activity.
		super.onBackPressed();
		sendGAClickEvent(R.string.ga_evtname_login_back_press);
	}
}
