/*
 * Collects a name, email and password, checks them in a fixed order, and posts them with an
 * optional profile image to the mail sign-up API. The profile image comes through a chain of
 * activity results. Picking from the album, or taking a picture saved to a fixed cache file, both
 * lead to a crop request. The bitmap returned by the crop is kept in m_bmpChangedImg and shown in
 * the image view. On a successful sign-up, the parsed profile becomes the logged-in profile,
 * record data is updated, and the activity finishes with RESULT_OK.
 */
package kr.co.obsavia.walkle.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.adapter.DefaultListAdpater;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.dialog.CustomDialog;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.network.NetworkUtil;
import kr.co.obsavia.walkle.util.ILog;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Public request code for this screen; a successful sign-up sets RESULT_OK before finishing.
	 */
	public static final int REQ_CODE_SIGNUP = 9999;

	/**
	 * Request codes that let onActivityResult tell the album, camera and crop results apart.
	 */
	private static final int CHOOSE_FROM_ALBUM = 1000;
	private static final int TAKE_PICTURE = 2000;
	private static final int CROP_PICTURE = 3000;
	
	/**
	 * Cropped image from the last successful CROP_PICTURE result; while it is null, no "img"
	 * parameter is sent.
	 */
	private Bitmap m_bmpChangedImg;

	private ViewGroup m_vBackBtn;
	private ImageView m_vProfileImg;
	private EditText m_vNameEdt;
	private EditText m_vEmailEdt;
	private EditText m_vPasswordEdt;
	private Button m_vSignUpBtn;
	private TextView m_vTermsBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControls();
		initListeners();
		sendGAScreenName(R.string.ga_scrname_sign_up);
	}

	private void initControls() {
		setContentView(R.layout.activity_sign_up);

		m_vBackBtn = (ViewGroup) findViewById(R.id.SignUpActivity_BackBtn);
		m_vProfileImg = (ImageView) findViewById(R.id.SignUpActivity_ProfileImg);
		m_vNameEdt = (EditText) findViewById(R.id.SignUpActivity_NameEdt);
		m_vEmailEdt = (EditText) findViewById(R.id.SignUpActivity_EmailAddressEdt);
		m_vPasswordEdt = (EditText) findViewById(R.id.SignUpActivity_PasswordEdt);
		m_vSignUpBtn = (Button) findViewById(R.id.SignUpActivity_SignUpBtn);
		m_vTermsBtn = (TextView) findViewById(R.id.SignUpActivity_TermsBtn);
		// ORing in the underline flag keeps the paint flags already set on the view.
		m_vTermsBtn.setPaintFlags(m_vTermsBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	private void initListeners() {
		m_vBackBtn.setOnClickListener(this);
		m_vProfileImg.setOnClickListener(this);
		m_vSignUpBtn.setOnClickListener(this);
		m_vTermsBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch does its action first and then sends the matching analytics click event.
		if (v.getId() == R.id.SignUpActivity_BackBtn) {
			finish();
			sendGAClickEvent(R.string.ga_evtname_sign_up_back_btn);
		} else if (v.getId() == R.id.SignUpActivity_ProfileImg) {
			showProfileImgDialog();
			sendGAClickEvent(R.string.ga_evtname_sign_up_profile_photo_btn);
		} else if (v.getId() == R.id.SignUpActivity_SignUpBtn) {
			requestSignUp();
			sendGAClickEvent(R.string.ga_evtname_sign_up_register_btn);
		} else if (v.getId() == R.id.SignUpActivity_TermsBtn) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(NetworkAPI.URL_USING_TERMS)));
		}
	}

	/**
	 * Checks run in order: name present, email present, email format, password present, password
	 * length; the first failure shows its own dialog and nothing is sent.
	 */
	private void requestSignUp() {
		String userName = m_vNameEdt.getText().toString();
		String mailAddress = m_vEmailEdt.getText().toString();
		String password = m_vPasswordEdt.getText().toString();
		
		if (userName != null && !userName.isEmpty()) {
			if (mailAddress != null && !mailAddress.isEmpty()) {
				boolean isValid = Pattern.matches("[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+", mailAddress.trim());
				if (isValid == false) {
					showErrorDialog(getString(R.string.Dialog_Msg_InvalidEmailAddress));
				} else {
					if (password != null && !password.isEmpty()) {
						// For example, "12345" (5 characters) is rejected and "123456" is
						// accepted.
						if (password.length() < 6) {
							showErrorDialog(getString(R.string.Dialog_Msg_RequirePasswordMinimumLength));
						} else {
							NetworkRequest req = new NetworkRequest(this);
							
							try {
								// If encoding throws, the raw name is sent; UTF-8 is a charset
								// Java always supports.
								userName = URLEncoder.encode(userName, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// The password bytes are sent Base64-encoded with DEFAULT flags, not
							// as entered.
							password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
							req.addParam("mail", mailAddress.trim());
							req.addParam("pw", password);
							req.addParam("name", userName);

							// The cropped bitmap is compressed to JPEG at quality 100, then
							// Base64-encoded into the "img" parameter.
							if (m_bmpChangedImg != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								m_bmpChangedImg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								byte[] arrByte = baos.toByteArray();							
								String img = Base64.encodeToString(arrByte, Base64.DEFAULT);
								req.addParam("img", img);
							}
							
							// On success the steps run in order: toast, parse, store profile, set
							// login, record updates, then setResult before finish so the caller
							// sees RESULT_OK; on failure this listener does nothing and the form
							// stays open.
							req.requestAPI_POST(NetworkAPI.API_SIGN_UP_BY_MAIL, new NetworkRequest.OnNetworkResponseListener() {
								@Override
								public void onSuccess(String jsonData) {
									Toast.makeText(getApplicationContext(), R.string.Toast_sign_up_succeed, Toast.LENGTH_SHORT).show();
									
									Profile profile = NetworkUtil.parse(jsonData, Profile.class);
									MyProfile.getInstance().setMyProfile(MyProfile.getUpdateProfile(profile));
									MyProfile.setLogin();
									SignUpActivity.this.updateRecordData();
									SignUpActivity.this.requestRecordUpdate();
									SignUpActivity.this.setResult(RESULT_OK);
									SignUpActivity.this.finish();
								}

								@Override
								public void onFailure(VolleyError error) {}
							});
						}
					} else {
						showErrorDialog(getString(R.string.Dialog_Msg_RequirePasswordInput));
					}
				}
			} else {
				showErrorDialog(getString(R.string.Dialog_Msg_RequireEmailAddressInput));
			}
		} else {
			showErrorDialog(getString(R.string.Dialog_Msg_RequireNameInput));
		}
	}

	/**
	 * List position 0 opens the album and position 1 opens the camera; any other position only
	 * logs a cancel event. The cancel button has no listener of its own.
	 */
	private void showProfileImgDialog() {
		ArrayList<String> arrStrs = new ArrayList<String>();
		arrStrs.add(getString(R.string.Dialog_ProfileImage_List_ChooseFromAlbum));
		arrStrs.add(getString(R.string.Dialog_ProfileImage_List_TakePicture));

		CustomDialog dialog = new CustomDialog(this, CustomDialog.DialogType.LIST_ONE_BUTTON);
		dialog.setTitle(R.string.Dialog_ProfileImage_Title);
		dialog.setListView(new DefaultListAdpater(this, arrStrs), ListView.CHOICE_MODE_NONE);
		dialog.setOnItemClickListener(new CustomDialog.OnItemClickListener() {
			@Override
			public void onItemClick(Dialog dialog, BaseAdapter adapter, int position) {
				dialog.dismiss();
				if (position == 0) {
					chooseFromAlbum();
					sendGAClickEvent(R.string.ga_evtname_sign_up_profile_photo_from_album_btn);
				} else if (position == 1) {
					takePicture();
					sendGAClickEvent(R.string.ga_evtname_sign_up_profile_photo_from_camera_btn);
				} else {
					sendGAClickEvent(R.string.ga_evtname_sign_up_profile_photo_cancel_btn);
				}
			}
		});
		dialog.setPositiveButton(R.string.Dialog_Btn_Cancel, null);
		dialog.show();
	}

	/**
	 * The picked image's URI comes back through data.getData() under CHOOSE_FROM_ALBUM.
	 */
	private void chooseFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

		startActivityForResult(intent, CHOOSE_FROM_ALBUM);
	}
	
	/**
	 * Fixed path under the external cache dir; takePicture writes it and onActivityResult reads
	 * it, so both must build it here. Each capture replaces the previous file.
	 */
	private Uri getTempProfileImgUri() {
		return Uri.fromFile(new File(getExternalCacheDir() + "/temp_profile/temp_profile.jpg"));
	}
	
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri tempUri = getTempProfileImgUri();
		new File(tempUri.getPath()).getParentFile().mkdirs(); // the camera saves into this folder
		ILog.w("temp uri = " + tempUri.toString());
		// With EXTRA_OUTPUT the camera writes to the file, so the TAKE_PICTURE result reads that
		// file and not the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		startActivityForResult(intent, TAKE_PICTURE);
	}
	
	/**
	 * Requests a 1:1 crop scaled to 450x450; "return-data" makes the cropped bitmap come back in
	 * the result extras under "data", where onActivityResult reads it.
	 */
	private void cropPicture(Uri imageUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("outputX", 450);
		intent.putExtra("outputY", 450);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent, CROP_PICTURE);
		} catch (ActivityNotFoundException e) { // no app on this device crops
			showErrorDialog(getString(R.string.Dialog_Msg_CropPictureError));
		}
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled pick, capture or crop is ignored. Album and camera
	 * results both feed cropPicture. Any other code, or a crop result without a "data" bitmap,
	 * ends at the error dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			if(requestCode == CHOOSE_FROM_ALBUM) {
				Uri pictureUri = data.getData();
				cropPicture(pictureUri);
			} else if (requestCode == TAKE_PICTURE) {
				Uri tempUri = getTempProfileImgUri();
				cropPicture(tempUri);
			} else {
				if (requestCode == CROP_PICTURE) {
					Bundle extras = data.getExtras();
					if(extras != null) {
						Bitmap imageBmp = extras.getParcelable("data");
						if(imageBmp != null) {
							m_bmpChangedImg = imageBmp;
							m_vProfileImg.setImageBitmap(imageBmp);
							// Returning here skips the error dialog below.
							return;
						}
					}
				}
				showErrorDialog(getString(R.string.Dialog_Msg_CropPictureError));
			}
		}
	}
	
	/**
	 * The analytics event is sent after the default back handling starts finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sendGAClickEvent(R.string.ga_evtname_sign_up_back_press);
	}
}
