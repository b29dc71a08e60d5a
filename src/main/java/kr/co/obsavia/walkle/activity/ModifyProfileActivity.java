/*
 * Lets the user change their display name and profile photo, then saves both to the server. A
 * photo comes from the album or the camera and is passed to a crop activity; the cropped bitmap
 * returned in its result is kept in m_bmpChangedImg and shown at once. The three request codes
 * chain through onActivityResult: a pick or capture result starts a crop, and the crop result
 * supplies the bitmap. On Done, the name and, if set, the photo as a Base64 JPEG are posted; on
 * success MyProfile takes the server's name and image URL and the screen closes.
 */
package kr.co.obsavia.walkle.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.obsavia.walkle.IApplication;
import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.adapter.DefaultListAdpater;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.dialog.CustomDialog;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.network.NetworkUtil;
import kr.co.obsavia.walkle.ui.FadeInNetworkImageView;
import kr.co.obsavia.walkle.util.ILog;

public class ModifyProfileActivity extends BaseActivity implements View.OnClickListener, TextWatcher{

    private ViewGroup               m_vBackBtn; 
    private FadeInNetworkImageView  m_vProfileImg;
    private EditText                m_vNameEdt;
    private Button                  m_vDoneBtn;
    
    /**
     * Null until a crop succeeds; a non-null value marks a new photo to upload and counts as a
     * change.
     */
    private Bitmap                  m_bmpChangedImg;

    /**
     * Spaced 1000 apart (1000, 2000, 3000) so onActivityResult can tell the three launches apart.
     */
    private final static int        CHOOSE_FROM_ALBUM = 1000;
    private final static int        TAKE_PICTURE = CHOOSE_FROM_ALBUM + 1000;
    private final static int        CROP_PICTURE = TAKE_PICTURE + 1000;
    private AdView mAdView;
    private AdRequest.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initControls();
        initListeners();
        
        updateViews();
        
        makeAD();
        
        sendGAScreenName(R.string.ga_scrname_modify_profile);
    }

    private void initControls() {
    	setContentView(R.layout.activity_modify_profile);
    	m_vBackBtn = (ViewGroup)findViewById(R.id.ModifyProfileActivity_BackBtn);
    	m_vProfileImg = (FadeInNetworkImageView)findViewById(R.id.ModifyProfileActivity_ProfileImg);
    	m_vNameEdt = (EditText)findViewById(R.id.ModifyProfileActivity_NameEdt);
    	m_vDoneBtn = (Button)findViewById(R.id.ModifyProfileActivity_DoneBtn);
    }
    
    private void initListeners() {
    	m_vBackBtn.setOnClickListener(this);
    	m_vDoneBtn.setOnClickListener(this);
    	m_vProfileImg.setOnClickListener(this);
    	m_vNameEdt.addTextChangedListener(this);
    }

    public void updateViews(){
        MyProfile profile = MyProfile.getInstance();
        // Starts from the stored profile: the image is loaded by URL through the shared loader,
        // and the name is placed in the editor.
        m_vProfileImg.setImageUrl(profile.getProfileImgUrl(), IApplication.get_sharedImgLoader());
        
        m_vNameEdt.setText(profile.getUserName());
    }

    private boolean checkProfileChanged(){
        boolean isChanged = false;
        
        // The comparison ignores case, so a stored "Walker" and a typed "walker" with no new photo
        // count as unchanged.
        String original = MyProfile.getInstance().getUserName();
        if(!original.equalsIgnoreCase(m_vNameEdt.getText().toString()) || m_bmpChangedImg != null){
            isChanged = true;
        }
        
        // An empty name overrides everything, even a new photo, so Done just closes without
        // saving.
        if(m_vNameEdt.getText().toString().isEmpty()){
            isChanged = false;
        }
        
        return isChanged;
    }
    
    @Override
    public void onClick(View v) {
    	if(v.getId() == R.id.ModifyProfileActivity_BackBtn){
            finish();
            sendGAClickEvent(R.string.ga_evtname_modify_profile_back_btn);
        }else if(v.getId() == R.id.ModifyProfileActivity_ProfileImg){
            showProfileImgDialog();
            sendGAClickEvent(R.string.ga_evtname_modify_profile_photo_btn);
        }else if(v.getId() == R.id.ModifyProfileActivity_DoneBtn){
            // Unchanged or empty input closes the screen without any network call.
            if(checkProfileChanged()){
                requestUpdateProfile();
            }else{
                finish();
            }
            sendGAClickEvent(R.string.ga_evtname_modify_profile_done_btn);
        }
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    private void requestUpdateProfile(){
        NetworkRequest req = new NetworkRequest(this);
        req.addParam("id", MyProfile.getInstance().getUserId());

        try {
            // The name is URL-encoded as UTF-8 before it is added as a parameter.
            req.addParam("name", URLEncoder.encode(m_vNameEdt.getText().toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(m_bmpChangedImg != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            // The photo is sent only when a crop produced one: it is compressed as a quality-100
            // JPEG, then Base64-encoded with DEFAULT flags, which wrap the text into lines.
            m_bmpChangedImg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            String img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            req.addParam("img", img);
        }
        
        req.requestAPI_POST(NetworkAPI.API_UPDATE_MY_PROFILE, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                // The server's reply, not the local input, becomes the stored name and image URL.
                Toast.makeText(getApplicationContext(), R.string.Toast_profile_update_succeed, Toast.LENGTH_SHORT).show();
                Profile profile = NetworkUtil.parse(jsonData, Profile.class);
                MyProfile.getInstance().setUserName(profile.getUserName());
                MyProfile.getInstance().setProfileImgUrl(profile.getProfileImgUrl());
                
                MyProfile.setLogin();
                finish();
            }
            
            @Override
            public void onFailure(VolleyError obj) {
                // The screen stays open with the edited name and any new photo kept, so Done can
                // be pressed again.
                Toast.makeText(getApplicationContext(), R.string.Toast_profile_update_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProfileImgDialog() {
        
        ArrayList<String> arrStrs = new ArrayList<String>();
        arrStrs.add(getString(R.string.Dialog_ProfileImage_List_ChooseFromAlbum));
        arrStrs.add(getString(R.string.Dialog_ProfileImage_List_TakePicture));
        CustomDialog dialog = new CustomDialog(this, CustomDialog.DialogType.LIST_ONE_BUTTON);
        dialog.setTitle(R.string.Dialog_ProfileImage_Title);
        dialog.setListView(new DefaultListAdpater(this, arrStrs), ListView.CHOICE_MODE_NONE);
        dialog.setOnItemClickListener(new CustomDialog.OnItemClickListener() {

            @Override
            public void onItemClick(Dialog dialog, BaseAdapter adapter,
                    int position) {
                dialog.dismiss();
                // Position 0 is the album and 1 is the camera, matching the order the items were
                // added; any other position is only logged as a cancel.
                if(position == 0){
                    chooseFromAlbum();
                    sendGAClickEvent(R.string.ga_evtname_modify_profile_photo_from_album_btn);
                }else if(position == 1){
                    takePicture();
                    sendGAClickEvent(R.string.ga_evtname_modify_profile_photo_from_camera_btn);
                }else{
                    sendGAClickEvent(R.string.ga_evtname_modify_profile_photo_cancel_btn);
                }
            }
        });
        // The cancel button has no listener of its own.
        dialog.setPositiveButton(R.string.Dialog_Btn_Cancel, null);
        dialog.show();
    }
    
    private void chooseFromAlbum(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, CHOOSE_FROM_ALBUM);
    }
    
    private Uri getTempProfileImgUri(){
        // Always the same file under the external cache directory, so the camera's output path and
        // the crop's input path agree.
        return Uri.fromFile(new File(getExternalCacheDir() + "/temp_profile/temp_profile.jpg"));
    }
    
    private void takePicture(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri tempUri = getTempProfileImgUri();
        new File(tempUri.getPath()).getParentFile().mkdirs(); // the camera saves into this folder
        ILog.w("temp uri = " + tempUri.toString());
        // With an explicit output file, the photo is read back from this path in onActivityResult
        // rather than from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);

        startActivityForResult(intent, TAKE_PICTURE);
        
    }
    
    private void cropPicture(Uri imageUri){
        
        Intent intent = new Intent("com.android.camera.action.CROP"); 

        intent.setDataAndType(imageUri, "image/*");
        
        // output size of the cropped image
        intent.putExtra("outputX", 450);
        intent.putExtra("outputY", 450);

        // square aspect ratio
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("scale", true);
        // Asks the crop activity to return the bitmap in the result extras under "data", which
        // onActivityResult reads.
        intent.putExtra("return-data", true);
        
        try {
            startActivityForResult(intent, CROP_PICTURE);
        } catch (ActivityNotFoundException e) { // no app on this device crops
            showErrorDialog(getString(R.string.Dialog_Msg_CropPictureError));
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a cancelled pick, capture or crop leaves the current photo
        // as it was.
        if(resultCode == RESULT_OK){
            if(requestCode == CHOOSE_FROM_ALBUM){
                // crop the image picked from the album
                Uri pictureUri = data.getData();
                cropPicture(pictureUri);
            }else if(requestCode == TAKE_PICTURE){
                // crop the photo the camera saved to the temp file
                Uri tempUri = getTempProfileImgUri();
                cropPicture(tempUri);
            }else{
                // Any other OK result, or a crop result without extras or without a bitmap, falls
                // through to the crop error dialog.
                if(requestCode == CROP_PICTURE){
                    Bundle extras = data.getExtras();
                    if(extras != null){
                        Bitmap imageBmp = extras.getParcelable("data");
                        
                        if(imageBmp != null){
                            // The bitmap is kept for upload and shown immediately; returning here
                            // skips the error dialog below.
                            m_bmpChangedImg = imageBmp;
                            m_vProfileImg.setImageBitmap(imageBmp);
                            return;
                        }
                    }
                }
                
                showErrorDialog(getString(R.string.Dialog_Msg_CropPictureError));
                
            }
        }
    }

    private void makeAD(){
        mAdView=(AdView)findViewById(R.id.poweradView);
        builder = new AdRequest.Builder();
        mAdView.loadAd(builder.build());
    }

    @Override
    public void onBackPressed() {
        // super closes the screen; the event is sent afterwards.
        super.onBackPressed();
        sendGAClickEvent(R.string.ga_evtname_modify_profile_back_press);
    }
    
}
