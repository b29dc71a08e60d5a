/*
 * Runs a Facebook sign-in behind a progress spinner and reports RESULT_OK or RESULT_CANCELED to
 * the caller. The intent extras choose the path. After Facebook login, a Graph "me" request
 * fetches the id, name and picture URL. The flow then either links that Facebook id to the current
 * account or logs in to the app server with the name and a Base64 JPEG of the picture. With friend
 * sync requested, a second Graph request collects friend ids and posts them. Each step starts from
 * the previous step's asynchronous callback, and every branch ends by setting a result and calling
 * finish.
 */
package kr.co.obsavia.walkle.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.obsavia.walkle.IApplication;
import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.activity.BaseActivity;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.network.NetworkUtil;
import kr.co.obsavia.walkle.util.ILog;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsFacebookActivity extends BaseActivity
{
	/**
	 * Intent extra keys read by checkBundle; unless KEY_FB_LOGIN is true, the activity cancels at
	 * once.
	 */
	public static final String KEY_FB_LOGIN = "fb_login";
	public static final String KEY_GET_FRIEND_LIST = "get_friend_list";
	public static final String KEY_LINK_FACEBOOK = "link_facebook";
	
	public static final int REQ_CODE_FACEBOOK = 9999;
	
	/**
	 * Read permissions asked for at login; user_friends is what lets requestGetFacebookFriends
	 * read the friends edge.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends");

	/**
	 * Filled from the Graph "me" response; m_userId is sent to the server as "fid".
	 */
	private String m_userId;
	private String m_userName;
	/**
	 * Also acts as the state of requestFacebookLogin: null means the picture must still be
	 * fetched, and non-null means the login post can be sent.
	 */
	private Bitmap m_userPictureBmp;
	private String m_userPictureUrl;
	
	/**
	 * Set by the login callback and reused by both Graph requests.
	 */
	private AccessToken m_accessToken;
	
	/**
	 * Created in loginWithFacebook; onActivityResult forwards to it, so the login result reaches
	 * the registered callback only after loginWithFacebook has run.
	 */
	private CallbackManager m_callbackMgr;
	
	/**
	 * Copied from the intent extras; they stay false when the intent has no extras.
	 */
	private boolean m_bFacebookLogin;
	private boolean m_bGetFriendList;
	private boolean m_bLinkFacebook;
	
	private View m_vProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		
		m_vProgress = findViewById(R.id.ProgressDialog_Circle);
		// The spinner's background must be an AnimationDrawable or this cast throws.
		AnimationDrawable progressAnimation = (AnimationDrawable)m_vProgress.getBackground();
		progressAnimation.start();
		
		checkBundle();
	}
	
	private void checkBundle()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			m_bFacebookLogin = bundle.getBoolean(KEY_FB_LOGIN, false);
			m_bGetFriendList = bundle.getBoolean(KEY_GET_FRIEND_LIST, false);
			m_bLinkFacebook = bundle.getBoolean(KEY_LINK_FACEBOOK, false);
		}
		
		// The login flag is false, including when there are no extras, so there is nothing to do
		// and the caller sees a cancel.
		if(!m_bFacebookLogin)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		else
			loginWithFacebook();
	}

	private void loginWithFacebook()
	{
		// The SDK and callback manager are set up before logging in, because the login UI returns
		// its result through onActivityResult into m_callbackMgr.
		FacebookSdk.sdkInitialize(getApplicationContext());
		m_callbackMgr = CallbackManager.Factory.create();
				
		LoginManager.getInstance().
			registerCallback(m_callbackMgr, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult result)
			{
				// The token is stored before the Graph request, which needs it.
				m_accessToken = result.getAccessToken();
				requestGetMyFacebookInformation();
				
				ILog.d("login success");
			}

			@Override
			public void onError(FacebookException error)
			{
				showErrorDialog(R.string.Dialog_Msg_Fail_To_Login_With_Facebook);
				
				ILog.e("login error");
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onCancel()
			{
				ILog.w("login cancel");
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// Starts the login; the outcome arrives later in one of the three callbacks above.
		LoginManager.getInstance().logInWithReadPermissions(this, PERMISSIONS);
	}

	private void requestGetMyFacebookInformation()
	{
		ILog.d("requestGetMyFacebookInformation");
		
		GraphRequest request = GraphRequest.newMeRequest(m_accessToken,
		    new GraphRequest.GraphJSONObjectCallback()
		{
			@Override
			public void onCompleted(JSONObject object,
					GraphResponse response)
			{
				// A Graph error, or a missing id, name or picture.data.url field, ends the flow
				// with RESULT_CANCELED.
				if(response.getError() == null)
				{
					ILog.d(object.toString());
					
					try
					{
						m_userId = object.getString("id");
						m_userName = object.getString("name");
						JSONObject data = object.getJSONObject("picture").getJSONObject("data");
						m_userPictureUrl = data.getString("url");
						
						// Linking attaches Facebook to the account already logged in; otherwise
						// the Facebook identity itself logs in.
						if(m_bLinkFacebook)
							requestLinkFacebook();
						else
							requestFacebookLogin();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						showErrorDialog(R.string.Dialog_Msg_Fail_To_Login_With_Facebook);

						setResult(RESULT_CANCELED);
						finish();
					}
				}
				else
				{
					showErrorDialog(R.string.Dialog_Msg_Fail_To_Login_With_Facebook);

					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
		
	    Bundle parameters = new Bundle();
	    // Asks for a 250x250 picture, the same size the ImageRequest later decodes to.
	    parameters.putString("fields", "id,name,picture.width(250).height(250)");
	    request.setParameters(parameters);
	    request.executeAsync();
	}
	
	private void requestLinkFacebook()
	{
		NetworkRequest req = new NetworkRequest();
	    
	    // Pairs the current app user id with the Facebook id.
	    req.addParam("id", MyProfile.getInstance().getUserId());
	    req.addParam("fid", m_userId);
	    req.requestAPI_POST(NetworkAPI.API_LINK_FACEBOOK,
	    		new NetworkRequest.OnNetworkResponseListener() {
				
				@Override
				public void onSuccess(String jsonData) {
					Toast.makeText(getApplicationContext(), 
							R.string.Toast_login_with_facebook_succeed, Toast.LENGTH_SHORT).show();
					
					Profile profile = NetworkUtil.parse(jsonData, Profile.class);
					// Only the has-fid flag is taken from the server's profile; the rest of the
					// local profile is kept.
					MyProfile.getInstance().setHasFid(profile.isHasFid());
					
					// With friend sync requested, marking login and finishing are left to the
					// friend-list chain.
					if(m_bGetFriendList)
					{
						requestGetFacebookFriends();
					}
					else
					{
						MyProfile.setLogin();
						setResult(RESULT_OK);
						finish();
					}
				}
				
				@Override
				public void onFailure(VolleyError error) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
	}

	private void requestFacebookLogin()
	{
		// The first call downloads the picture and calls this method again from the listener. On a
		// download error the bundled default picture is used instead, so the second call finds a
		// bitmap and sends the login post.
		if(m_userPictureBmp == null)
		{
			try
			{
				ImageRequest imgReq = new ImageRequest(m_userPictureUrl, 
					new Response.Listener<Bitmap>()
				{
					@Override
					public void onResponse(Bitmap bitmap)
					{
						m_userPictureBmp = bitmap;
						// Re-entry now takes the else branch because m_userPictureBmp is set.
						requestFacebookLogin();
					}
				}, 250, 250, Bitmap.Config.ARGB_8888, new Response.ErrorListener() 
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						m_userPictureBmp = BitmapFactory.decodeResource(getResources(), 
								R.drawable.default_picture);
						requestFacebookLogin();
					}
				});
				
				// Volley runs the request on the shared queue and calls the listeners back later.
				IApplication.get_sharedReqQueue().add(imgReq);
			}
			catch(Exception e)
			{
				
			}
		}
		else
		{
			NetworkRequest req = new NetworkRequest();
		    
		    req.addParam("fid", m_userId);
		    req.addParam("name", m_userName);
		    
		    String img = "";
		    if(m_userPictureBmp != null)
		    {
		    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		    	// JPEG at quality 100; Base64.DEFAULT wraps the output with line breaks.
		    	m_userPictureBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	
		    	img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		    }
		    
		    req.addParam("img", img);
		    req.requestAPI_POST(NetworkAPI.API_LOGIN_WITH_FACEBOOK,
					new NetworkRequest.OnNetworkResponseListener()
		    {
				@Override
				public void onSuccess(String jsonData)
				{
					Toast.makeText(getApplicationContext(), 
							R.string.Toast_login_success, Toast.LENGTH_SHORT).show();
					
					Profile profile = NetworkUtil.parse(jsonData, Profile.class);
					MyProfile.getInstance().setMyProfile(MyProfile.getUpdateProfile(profile));
					
					if(m_bGetFriendList)
					{
						requestGetFacebookFriends();
					}
					else
					{
						MyProfile.setLogin();
						// Only the path without friend sync calls requestRecordUpdate here; with
						// sync, requestAddFacebookFriendList calls it.
						requestRecordUpdate();
						setResult(RESULT_OK);
						finish();
					}
				}
				
				@Override
				public void onFailure(VolleyError error)
				{
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
	}
	
	private void requestGetFacebookFriends()
	{
		// A second "me" request, this time asking only for the friends edge.
		GraphRequest request = GraphRequest.newMeRequest(m_accessToken,
			    new GraphRequest.GraphJSONObjectCallback()
		{
			@Override
			public void onCompleted(JSONObject object,
					GraphResponse response)
			{
				if(response.getError() == null)
				{
					ILog.d(object.toString());
					
					try
					{
						ArrayList<String> arrFriendIds = new ArrayList<String>();
						// A missing "friends" or "data" throws and falls through to the plain
						// finish below.
						JSONArray data = object.getJSONObject("friends").getJSONArray("data");
						for(int i=0; i<data.length(); i++)
							arrFriendIds.add(data.getJSONObject(i).getString("id"));
						
						requestAddFacebookFriendList(arrFriendIds);
						
						// Skips the fallback below; requestAddFacebookFriendList finishes the
						// activity instead.
						return;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// Reached on a Graph error or a parse failure: the login still counts as a
				// success, and only the friend sync is dropped.
				MyProfile.setLogin();
				setResult(RESULT_OK);
				finish();
			}
		});
		
	    Bundle parameters = new Bundle();
	    parameters.putString("fields", "friends.limit(1000000)");
	    request.setParameters(parameters);
	    request.executeAsync();
	}
	
	private void requestAddFacebookFriendList(ArrayList<String> arrFriendIds)
	{
		NetworkRequest req = new NetworkRequest();
	    
	    req.addParam("id", MyProfile.getInstance().getUserId());
	    // ArrayList.toString gives "[a, b, c]", and removing the brackets leaves "a, b, c"; an
	    // empty list sends "".
	    req.addParam("fidList", arrFriendIds.toString().
	    		replace("[", "").replace("]", ""));
	    
	    ILog.d(arrFriendIds.toString().
	    		replace("[", "").replace("]", ""));
	    
	    req.requestAPI_POST(NetworkAPI.API_FACEBOOK_SYNC,
	    		new NetworkRequest.OnNetworkResponseListener()
			{
				@Override
				public void onSuccess(String jsonData)
				{
					MyProfile.setLogin();
					requestRecordUpdate();
					setResult(RESULT_OK);
					finish();
				}
				
				// A failed sync ends exactly like a successful one, so it never turns the login
				// into a failure.
				@Override
				public void onFailure(VolleyError error)
				{
					MyProfile.setLogin();
					requestRecordUpdate();
					setResult(RESULT_OK);
					finish();
				}
			});
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// setIntent comes first so that checkBundle reads the new intent's extras, not the
		// original ones.
		setIntent(intent);
		checkBundle();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Hands the Facebook login result to the CallbackManager, which dispatches it to the
	    // callback registered in loginWithFacebook.
	    m_callbackMgr.onActivityResult(requestCode, resultCode, data);
	}
}
