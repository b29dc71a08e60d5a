/*
 * Shows the user's settings and turns each tap into either a screen change or a server update. The
 * share-record and receive-push switches are flipped on screen first and then sent to the server.
 * Success copies the new state into the MyProfile singleton, and failure flips the switch back.
 * Logout and account deletion each go through a confirm dialog and then a result dialog. Only the
 * OK on the result dialog clears the stored user id, saves the profile, marks the logout and
 * returns to MainActivity with the flag that clears activities above it. The initial switch states
 * are read from MyProfile when the screen is created.
 */
package kr.co.obsavia.walkle.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;

import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.dialog.CustomDialog;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.sns.SnsFacebookActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept for the anonymous listeners, where this refers to the listener rather than the
     * activity, so that dialogs and intents still get the activity as their context.
     */
    private SettingActivity thisActivity;

    private ViewGroup m_vBackBtn;
    private ViewGroup m_vShareMyRecordBtn;
    private TextView m_vVersionNameTv;
    private CheckBox m_vShareMyRecordChk;
    private ViewGroup m_vSyncFacebookBtn;
    private ViewGroup m_vModifyProfileBtn;
    private ViewGroup m_vUsingTermsBtn;
    private ViewGroup m_vLogoutBtn;
    private ViewGroup m_vResignBtn;
    private ViewGroup m_vOSSBtn;
    private ViewGroup m_vPlayStoreBtn;
    private ViewGroup m_vReceivePushBtn;
    private CheckBox m_vReceivePushChk;

    private AdView mAdView;
    private AdRequest.Builder builder;


    // ///////////////////////////////////////////////////////////////////////////
    // 1. Override Method
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisActivity = this;

        // initControls sets the layout, so it must run before initListeners, updateViews and
        // makeAD, which all look up views from it.
        initControls();
        initListeners();
        updateViews();

        makeAD();
        sendGAScreenName(R.string.ga_scrname_setting);
    }


    // ///////////////////////////////////////////////////////////////////////////
    // 2. Init
    // ///////////////////////////////////////////////////////////////////////////
    private void initControls() {
        setContentView(R.layout.activity_setting);
        m_vBackBtn = (ViewGroup) findViewById(R.id.SettingActivity_BackBtn);
        m_vModifyProfileBtn = (ViewGroup) findViewById(R.id.SettingActivity_ModifyProfileBtn);
        m_vShareMyRecordBtn = (ViewGroup) findViewById(R.id.SettingActivity_ShareMyRecordBtn);
        m_vShareMyRecordChk = (CheckBox) findViewById(R.id.SettingActivity_ShareMyRecordChk);
        m_vSyncFacebookBtn = (ViewGroup) findViewById(R.id.SettingActivity_SyncFacebookBtn);
        m_vUsingTermsBtn = (ViewGroup) findViewById(R.id.SettingActivity_UsingTermsBtn);
        m_vLogoutBtn = (ViewGroup) findViewById(R.id.SettingActivity_LogoutBtn);
        m_vResignBtn = (ViewGroup) findViewById(R.id.SettingActivity_ResignBtn);
        m_vOSSBtn = (ViewGroup) findViewById(R.id.SettingActivity_OpenSourceBtn);
        m_vReceivePushBtn = (ViewGroup) findViewById(R.id.SettingActivity_ReceivePushBtn);
        m_vPlayStoreBtn = (ViewGroup) findViewById(R.id.SettingActivity_PlayStoreBtn);
        m_vReceivePushChk = (CheckBox) findViewById(R.id.SettingActivity_ReceivePushChk);
        m_vVersionNameTv = (TextView) findViewById(R.id.Setting_Menu_VersionName_TextView);
        // The version label comes from the app_version string resource, not from the package
        // metadata.
        m_vVersionNameTv.setText(R.string.app_version);
    }

    private void initListeners() {
        m_vBackBtn.setOnClickListener(this);
        m_vModifyProfileBtn.setOnClickListener(this);
        m_vShareMyRecordBtn.setOnClickListener(this);
        m_vSyncFacebookBtn.setOnClickListener(this);
        m_vUsingTermsBtn.setOnClickListener(this);
        m_vLogoutBtn.setOnClickListener(this);
        m_vResignBtn.setOnClickListener(this);
        m_vReceivePushBtn.setOnClickListener(this);
        m_vOSSBtn.setOnClickListener(this);
        m_vPlayStoreBtn.setOnClickListener(this);
    }


    // ///////////////////////////////////////////////////////////////////////////
    // 3. Update UI/UX
    // ///////////////////////////////////////////////////////////////////////////
    private void updateViews() {
        // The share switch shows the inverse of the closed flag. The push switch is on only when
        // rcv_yn equals "Y" in any letter case, so getRcv_yn must not return null here.
        MyProfile profile = MyProfile.getInstance();

        m_vShareMyRecordChk.setChecked(!profile.isClosed());

        m_vReceivePushChk.setChecked(profile.getRcv_yn().equalsIgnoreCase("Y"));
    }


    // ///////////////////////////////////////////////////////////////////////////
    // 4. Button Click Listener
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {

        if (v.getId() == m_vBackBtn.getId()) {
            finish();
            sendGAClickEvent(R.string.ga_evtname_setting_back_btn);
        } else if (v.getId() == m_vShareMyRecordBtn.getId()) {
            // The switch is flipped before the request so that requestSetClosed sends the new
            // state. The request's failure path flips it back.
            m_vShareMyRecordChk.setChecked(!m_vShareMyRecordChk.isChecked());

            requestSetClosed();
            sendGAClickEvent(R.string.ga_evtname_setting_share_my_record_switch);
        } else if (v.getId() == m_vUsingTermsBtn.getId()) {
            // Opens the terms URL from NetworkAPI in whichever app handles ACTION_VIEW links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(NetworkAPI.URL_USING_TERMS)));
        } else if (v.getId() == m_vSyncFacebookBtn.getId()) {
            // The three extras ask SnsFacebookActivity to log in, fetch the friend list and link
            // the account in one pass.
            Intent intent = new Intent(this, SnsFacebookActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(SnsFacebookActivity.KEY_FB_LOGIN, true);
            intent.putExtra(SnsFacebookActivity.KEY_GET_FRIEND_LIST, true);
            intent.putExtra(SnsFacebookActivity.KEY_LINK_FACEBOOK, true);
            startActivity(intent);
            sendGAClickEvent(R.string.ga_evtname_setting_sync_facebook_friends_btn);
        } else if (v.getId() == m_vModifyProfileBtn.getId()) {
            startActivity(new Intent(this, ModifyProfileActivity.class));
            sendGAClickEvent(R.string.ga_evtname_setting_modify_profile_btn);
        } else if (v.getId() == m_vLogoutBtn.getId()) {
            sendGAClickEvent(R.string.ga_evtname_setting_logout_btn);
            // This confirm dialog does not log out by itself. Confirm opens a second dialog, and
            // the logout happens only when that dialog's OK is pressed.
            CustomDialog dialog = new CustomDialog(this, CustomDialog.DialogType.MESSAGE_TWO_BUTTON);
            dialog.setTitle(R.string.Setting_Menu_Logout);
            dialog.setContentMessage(R.string.Setting_Logout_Dialog);
            dialog.setPositiveButton(R.string.Setting_Confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendGAClickEvent(R.string.ga_evtname_setting_logout_yes);
                    // The confirm dialog is dismissed before the result dialog is shown, so the
                    // two are never stacked.
                    dialog.dismiss();

                    showLogoutDialog();
                }
            });
            dialog.setNegativeButton(R.string.Dialog_Btn_Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (v.getId() == m_vResignBtn.getId()) {
            sendGAClickEvent(R.string.ga_evtname_setting_resign_btn);
            // Confirm sends the delete request; Cancel only closes the dialog.
            CustomDialog dialog = new CustomDialog(this, CustomDialog.DialogType.MESSAGE_TWO_BUTTON);
            dialog.setTitle(R.string.Setting_Menu_Resign);
            dialog.setContentMessage(R.string.Setting_Resign_Dialog);
            dialog.setPositiveButton(R.string.Setting_Confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendGAClickEvent(R.string.ga_evtname_setting_resign_yes);
                    dialog.dismiss();
                    requestDeleteAccount();
                }
            });
            dialog.setNegativeButton(R.string.Dialog_Btn_Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendGAClickEvent(R.string.ga_evtname_setting_resign_no);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (v.getId() == m_vReceivePushBtn.getId()) {
            // Uses the same on-screen flip as the share switch: requestRcvPush reads the new state
            // and reverts it on failure.
            m_vReceivePushChk.setChecked(!m_vReceivePushChk.isChecked());

            requestRcvPush();
        }
        else if (v.getId() == m_vOSSBtn.getId()) {
            // The open-source licence and store links come from string resources and open in
            // whichever app handles ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.oss_licence_url)));
            startActivity(browserIntent);
        }
        else if (v.getId() == m_vPlayStoreBtn.getId()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_url)));
            startActivity(browserIntent);
        }
    }


    // ///////////////////////////////////////////////////////////////////////////
    // 5. Function
    // ///////////////////////////////////////////////////////////////////////////
    private void requestSetClosed() {
        // Sends isClosed as the inverse of the share switch and copies it into MyProfile on
        // success. Example: the switch was on and a tap turns it off, so "true" is sent and
        // success calls setClosed(true). On failure the switch turns back on and MyProfile is left
        // as it was.
        NetworkRequest req = new NetworkRequest(this);
        req.addParam("id", MyProfile.getInstance().getUserId());
        req.addParam("isClosed", m_vShareMyRecordChk.isChecked() ? "false" : "true");
        req.requestAPI_POST(NetworkAPI.API_SET_SHARE_MY_RECORD, new NetworkRequest.OnNetworkResponseListener() {

            @Override
            public void onSuccess(String jsonData) {
                MyProfile.getInstance().setClosed(!m_vShareMyRecordChk.isChecked());
            }

            @Override
            public void onFailure(VolleyError error) {
                m_vShareMyRecordChk.setChecked(!m_vShareMyRecordChk.isChecked());
            }
        });
    }

    private void requestRcvPush() {
        // Sends the push choice as "Y" or "N" together with the current Firebase token, so that
        // the choice is tied to this device's token. MyProfile is updated only on success; failure
        // reverts the switch.
        NetworkRequest req = new NetworkRequest(this);
        req.addParam("id", MyProfile.getInstance().getUserId());
        req.addParam("rcv_yn", m_vReceivePushChk.isChecked() ? "Y" : "N");
        req.addParam("token", FirebaseInstanceId.getInstance().getToken());
        req.requestAPI_POST(NetworkAPI.API_UPDATE_RECEIVE_PUSH, new NetworkRequest.OnNetworkResponseListener() {

            @Override
            public void onSuccess(String jsonData) {
                MyProfile.getInstance().setRcv_yn(m_vReceivePushChk.isChecked() ? "Y" : "N");
            }

            @Override
            public void onFailure(VolleyError error) {
                m_vReceivePushChk.setChecked(!m_vReceivePushChk.isChecked());
            }
        });
    }

    /**
     * Shows the logout result message and performs the logout only when OK is pressed.
     */
    private void showLogoutDialog() {
        CustomDialog dialog = new CustomDialog(thisActivity, CustomDialog.DialogType.MESSAGE_ONE_BUTTON);
        dialog.setTitle(R.string.Setting_Menu_Logout);
        dialog.setContentMessage(R.string.Setting_Logout_Dialog_Success);
        dialog.setPositiveButton(R.string.Dialog_Btn_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 로그아웃 처리
                MyProfile.getInstance().setUserId("");
                // The user id is overwritten before saving, so the saved profile no longer holds
                // the old id. The static setLogout call follows.
                MyProfile.getInstance().saveMyProfile();
                MyProfile.setLogout();

                dialog.dismiss();

                Intent intent = new Intent(thisActivity, MainActivity.class);
                // When MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the
                // activities above it, including this one, so Back does not return to the settings
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Asks the server to delete the signed-in account. Only after success and the user's OK does
     * the same local logout run as in showLogoutDialog. On failure a network error message is
     * shown and the local profile is left untouched.
     */
    private void requestDeleteAccount() {
        NetworkRequest req = new NetworkRequest(thisActivity);
        req.addParam("id", MyProfile.getInstance().getUserId());
        req.requestAPI_POST(NetworkAPI.API_DELETE_ACCOUNT, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                CustomDialog dialog = new CustomDialog(thisActivity, CustomDialog.DialogType.MESSAGE_ONE_BUTTON);
                dialog.setTitle(R.string.Setting_Menu_Resign);
                dialog.setContentMessage(R.string.Setting_Resign_Dialog_Success);
                dialog.setPositiveButton(R.string.Dialog_Btn_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 로그아웃 처리
                        MyProfile.getInstance().setUserId("");
                        MyProfile.getInstance().saveMyProfile();
                        MyProfile.setLogout();

                        dialog.dismiss();

                        Intent intent = new Intent(thisActivity, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }

            @Override
            public void onFailure(VolleyError error) {
                CustomDialog dialog = new CustomDialog(thisActivity, CustomDialog.DialogType.MESSAGE_ONE_BUTTON);
                dialog.setTitle(R.string.Setting_Menu_Resign);
                dialog.setContentMessage(R.string.Dialog_Msg_NetworkError);
                dialog.setPositiveButton(R.string.Dialog_Btn_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Passes step updates straight to BaseActivity, since this screen shows no step counts.
     */
    @Override
    public void onStepsChanged(int today, int thisWeek, int total, String bestRecord) {
        super.onStepsChanged(today, thisWeek, total, bestRecord);
    }

    /**
     * Loads a banner ad into poweradView, which exists only after initControls has set the layout.
     */
    private void makeAD() {
        // AD --------
        mAdView = (AdView) findViewById(R.id.poweradView);

        builder = new AdRequest.Builder();
        mAdView.loadAd(builder.build());
        // AD --------
    }

    @Override
    public void onBackPressed() {
        // The analytics event is sent only after the base class has handled Back.
        super.onBackPressed();

        sendGAClickEvent(R.string.ga_evtname_setting_back_press);
    }

}
