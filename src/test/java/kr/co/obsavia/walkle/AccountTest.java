/*
 * Robolectric tests that drive the real activities by clicks and typed text against the server
 * that AppHarness runs. They check toasts, dialogs, views, MyProfile and the server's own answers.
 * The rule named fresh wraps every test, and its server supplies the base URL for picture links.
 * loggedIn creates an account through the API, logs in through the drawer's login page and keeps
 * the id in myId, which seenBy and several checks rely on. Requests end asynchronously, so results
 * are awaited with AppHarness.waitUntil or awaitRequests before the asserts.
 */
package kr.co.obsavia.walkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;

import kr.co.obsavia.walkle.activity.LoginActivity;
import kr.co.obsavia.walkle.activity.MainActivity;
import kr.co.obsavia.walkle.activity.ModifyProfileActivity;
import kr.co.obsavia.walkle.activity.SettingActivity;
import kr.co.obsavia.walkle.activity.SignUpActivity;
import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.data.Profile;
import kr.co.obsavia.walkle.data.RecordData;
import kr.co.obsavia.walkle.push.IFirebaseInstanceIDService;
import kr.co.obsavia.walkle.sns.SnsFacebookActivity;

/** Jobs 6, 7, 8, 14, 15 and 16: mail login, sign-up, Facebook, settings, modify profile, push token. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The server receives PW Base64-encoded, through b64, while the login form takes it as typed.
     */
    private static final String MAIL = "ann@walkle.test";
    private static final String PW = "secret1";
    /**
     * Set by loggedIn from the id in the join answer; null until then.
     */
    private String myId;

    @Rule
    public final AppHarness.EachTest fresh = new AppHarness.EachTest();

    // Job 6: mail login

    @Test
    public void mailLoginFromTheDrawerShowsTheServersProfile() throws Exception {
        // loggedIn already waited for LoginActivity to finish, so the toast and the drawer's name
        // here reflect the server's answer.
        Activity main = loggedIn();
        assertEquals("Logged in.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", text(main, R.id.UserProfileFragment_UserName));
        assertEquals(View.GONE, main.findViewById(R.id.UserProfileFragment_RequireLoginLayout).getVisibility());
        // The saved profile holds the id that join returned, which shows the login stored the
        // server's account.
        Profile saved = MyProfile.getInstance().getSavedMyProfile();
        assertEquals(myId + " Ann", saved.getUserId() + " " + saved.getUserName());
    }

    @Test
    public void mailLoginRejectsEmptyFieldsAndAWrongPassword() throws Exception {
        // The account exists, so only the form checks and the wrong password can stop the login.
        AppHarness.api("join", "mail", MAIL, "pw", b64(PW), "name", "Ann");
        LoginActivity login = openLogin(AppHarness.launch().get());
        // Empty fields are refused inside the form, so submit returns the dialog text before any
        // request is made.
        assertEquals("Please enter your email address.", submit(login, "", ""));
        assertEquals("Please enter your password.", submit(login, MAIL, ""));
        submit(login, MAIL, "wrong1");
        // A wrong password fails only after the request, so the dialog is awaited. The activity
        // then stays open and nobody is logged in.
        AppHarness.waitUntil(() -> login.getString(R.string.Dialog_Msg_LoginFailed).equals(AppHarness.dialogMessage()));
        assertFalse(login.isFinishing());
        assertFalse(MyProfile.isLoggedIn());
    }

    @Test
    public void profileMergeFollowsTheServersUpdateDate() throws Exception {
        // The test edits the record that MyProfile returns, and each merge below combines it with
        // a server record.
        RecordData device = MyProfile.getInstance().getRecordData();
        // A device record that has been uploaded, or a server record never updated: the device's wins.
        device.setRecordData(10, 20, 30, "20200105;40", "20200102000000");
        // Every merge pairs the device's 10, 20, 30 with the server's 100, 200, 300. A sum
        // therefore shows as 110, 220 or 330, and a kept device value as 10, 20 or 30.
        assertRecord("10 20 30 20200105;40", merge("20200101;400", serverTime(0)));
        // From here the device's update date stays empty, so the server's date decides each case.
        device.setUpdateDate("");
        assertRecord("10 20 30 20200105;40", merge("20200101;400", ""));
        // Updated today: all three add up; on equal best steps the device's record stays.
        assertRecord("110 220 330 20200105;40", merge("20200101;40", serverTime(0)));
        // Another day of this week (Monday to Sunday): today is the device's; the bigger best wins.
        boolean monday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
        // On a Monday, one day back would leave the week, so the test goes one day forward
        // instead. The date stays inside the week but is not today.
        assertRecord("10 220 330 20200101;400", merge("20200101;400", serverTime(monday ? 1 : -1)));
        // Before this week: today and week are the device's, the total still adds up.
        device.setBestRecord("20200105;4000");
        // Eight days back always falls before the current Monday-to-Sunday week.
        assertRecord("10 20 330 20200105;4000", merge("20200101;400", serverTime(-8)));
        // An update date that does not parse counts as before this week.
        assertRecord("10 20 330 20200105;4000", merge("20200101;400", "2020-01-01"));
    }

    // Job 7: sign-up

    @Test
    public void signUpWithAPhotoLogsIn() throws Exception {
        LoginActivity login = openLogin(AppHarness.launch().get());
        // clickForResult gives the intent that the click started for a result, and build turns it
        // into a running SignUpActivity.
        Intent started = clickForResult(login, R.id.LoginActivity_CreateAccountByEmailBtn);
        SignUpActivity signUp = build(SignUpActivity.class, started);
        pickPhoto(signUp, R.id.SignUpActivity_ProfileImg);
        signUp(signUp, "Bo Kim", "bo.kim@walkle.test", "123456");
        // Robolectric does not deliver the result between activities. The test waits for the
        // finish and then hands RESULT_OK to LoginActivity itself.
        AppHarness.waitUntil(signUp::isFinishing);
        assertEquals("Your account has been created.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertTrue(MyProfile.isLoggedIn());
        assertEquals("Bo Kim", MyProfile.getInstance().getUserName());
        // status fetches the profile image URL, so 200 shows the picked photo is served.
        assertEquals(200, status(MyProfile.getInstance().getProfileImgUrl()));
    }

    @Test
    public void signUpChecksEachFieldAndADuplicateMail() throws Exception {
        // An account with MAIL already exists, so the last, valid form reaches the server's
        // duplicate check.
        AppHarness.api("join", "mail", MAIL, "pw", b64(PW), "name", "Ann");
        LoginActivity login = openLogin(AppHarness.launch().get());
        SignUpActivity signUp = build(SignUpActivity.class, clickForResult(login, R.id.LoginActivity_CreateAccountByEmailBtn));
        // Each invalid form returns its dialog text at once. The checks run in order: name, mail
        // format, empty password, password length.
        assertEquals("Please enter your name.", signUp(signUp, "", MAIL, "123456"));
        assertEquals("Please enter a valid email address.", signUp(signUp, "Ann", "ann@walkle", "123456"));
        assertEquals("Please enter your password.", signUp(signUp, "Ann", MAIL, ""));
        // Five characters are refused; the six used next pass the length check.
        assertEquals("The password must be at least 6 characters long.", signUp(signUp, "Ann", MAIL, "12345"));
        signUp(signUp, "Ann", MAIL, "123456");
        AppHarness.waitUntil(() -> "This email address is already in use.".equals(AppHarness.dialogMessage()));
        assertFalse(signUp.isFinishing());
        assertFalse(MyProfile.isLoggedIn());
    }

    // Job 8: Facebook (the picture URLs fail on 127.0.0.1, so the default picture is sent)

    @Test
    public void facebookLoginSyncsFriendsIntoTheFavourites() throws Exception {
        // Registers a Facebook id with its own account on the server, so a friend entry with that
        // id can be matched later.
        AppHarness.api("login_fb", "fid", "fb-gus", "name", "Gus");
        Activity main = AppHarness.launch().get();
        LoginActivity login = openLogin(main);
        // Without a signed-in account the stand-in cancels.
        assertEquals(Activity.RESULT_CANCELED, runFacebook(clickForResult(login, R.id.LoginActivity_LoginWithFacebook)));
        // Signed in, but the profile request then fails: it ends, cancelled.
        facebookAccount("fb-fay", "Fay", "");
        Activity failing = Robolectric.buildActivity(SnsFacebookActivity.class,
                clickForResult(login, R.id.LoginActivity_LoginWithFacebook)).create().get();
        // The account is cleared only after create. The login starts with an account, and the
        // later profile request finds none.
        LoginManager.setStandInAccount(null);
        AppHarness.waitUntil(failing::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failing).getResultCode());
        assertFalse(MyProfile.isLoggedIn());
        // This time the friends list holds the Facebook id registered at the start, the one that
        // has an account.
        facebookAccount("fb-fay", "Fay", "{id:'fb-gus'}");
        Intent started = clickForResult(login, R.id.LoginActivity_LoginWithFacebook);
        assertEquals(Activity.RESULT_OK, runFacebook(started));
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals("Fay", MyProfile.getInstance().getUserName());
        assertEquals(200, status(MyProfile.getInstance().getProfileImgUrl()));
        // The friend with an account is a favourite in the ranking drawer, with the Facebook icon.
        click(main, R.id.TopNavigationLayout_RightBtn);
        ExpandableListView list = main.findViewById(R.id.WorldWidFragment_ListView);
        // The ranking list fills asynchronously; the first group is the one that receives the
        // synced friend.
        AppHarness.waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) > 0);
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("Gus", ((TextView) row.findViewById(R.id.WorldWideChildItem_UserName)).getText().toString());
        ImageView icon = row.findViewById(R.id.WorldWideChildItem_Icon);
        // getCreatedFromResId shows which drawable resource the icon was set from.
        assertEquals(R.drawable.ic_facebook_friend, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void facebookLinkFromSettings() throws Exception {
        // The test logs in by mail first; linking then adds a Facebook id to that account.
        loggedIn();
        SettingActivity settings = openSettings();
        facebookAccount("fb-ann", "Ann F", "");
        click(settings, R.id.SettingActivity_SyncFacebookBtn);
        Intent started = shadowOf(settings).getNextStartedActivity();
        // The settings button marks its intent with KEY_LINK_FACEBOOK set to true.
        assertTrue(started.getBooleanExtra(SnsFacebookActivity.KEY_LINK_FACEBOOK, false));
        assertEquals(Activity.RESULT_OK, runFacebook(started));
        assertEquals("Logged in with Facebook.", ShadowToast.getTextOfLatestToast());
        assertTrue(MyProfile.getInstance().isHasFid());
        // The Facebook id now signs in to the same account.
        assertEquals(myId, AppHarness.api("login_fb", "fid", "fb-ann").getString("id"));
    }

    // Job 14: settings

    @Test
    public void settingsSwitchesVersionAndLinks() throws Exception {
        // A second account, through which seenBy reads the logged-in account's record as other
        // users see it.
        String other = AppHarness.api("join", "mail", "cy@walkle.test", "pw", b64(PW), "name", "Cy").getString("id");
        loggedIn();
        // Cy sees my record once the app has uploaded it, and no more once I stop sharing it.
        AppHarness.waitUntil(() -> !seenBy(other).getString("updateDate").isEmpty());

        SettingActivity settings = openSettings();
        assertEquals("1.0.0", text(settings, R.id.Setting_Menu_VersionName_TextView));
        CheckBox share = settings.findViewById(R.id.SettingActivity_ShareMyRecordChk);
        // Sharing starts on. One click turns it off, and the server then gives the other account
        // an empty updateDate.
        assertTrue(share.isChecked());
        click(settings, R.id.SettingActivity_ShareMyRecordBtn);
        assertFalse(share.isChecked());
        AppHarness.waitUntil(() -> seenBy(other).getString("updateDate").isEmpty());

        // Receiving push starts on. Turning it off is sent to the server and read back there as
        // rcv_yn N.
        CheckBox push = settings.findViewById(R.id.SettingActivity_ReceivePushChk);
        assertTrue(push.isChecked());
        click(settings, R.id.SettingActivity_ReceivePushBtn);
        assertFalse(push.isChecked());
        AppHarness.waitUntil(() -> "N".equals(AppHarness.api("getMyProfile", "id", myId).getString("rcv_yn")));
        // Waiting lets the earlier request end before the account is deleted, so only the next
        // click is refused.
        AppHarness.awaitRequests();
        // Refused by the server (the account is gone): the switch goes back, the profile keeps N.
        AppHarness.api("delete-account", "id", myId);
        click(settings, R.id.SettingActivity_ReceivePushBtn);
        AppHarness.awaitRequests();
        assertFalse(push.isChecked());
        assertEquals("N", MyProfile.getInstance().getRcv_yn());

        // With two requests under way, the progress dialog stays until the last one ends.
        settings.showNetworkProgressDialog();
        settings.showNetworkProgressDialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        settings.dismissNetworkProgressDialog();
        assertTrue(progress.isShowing());
        settings.dismissNetworkProgressDialog();
        assertFalse(progress.isShowing());

        // Each button must start an ACTION_VIEW intent for its address. The last two addresses
        // come from string resources.
        assertViewOpened(settings, R.id.SettingActivity_UsingTermsBtn, "http://m.naver.com");
        assertViewOpened(settings, R.id.SettingActivity_OpenSourceBtn, settings.getString(R.string.oss_licence_url));
        assertViewOpened(settings, R.id.SettingActivity_PlayStoreBtn, settings.getString(R.string.play_store_url));
    }

    @Test
    public void logoutAsksConfirmsAndReturnsToMainLoggedOut() throws Exception {
        loggedIn();
        SettingActivity settings = openSettings();
        // One click gives two dialogs in turn: the question, then, after confirm, the notice. The
        // second confirm returns to MainActivity.
        click(settings, R.id.SettingActivity_LogoutBtn);
        assertEquals("Do you want to log out?", AppHarness.dialogMessage());
        confirm();
        assertEquals("You have been logged out.", AppHarness.dialogMessage());
        confirm();
        assertBackToMainLoggedOut(settings);
    }

    @Test
    public void resignDeletesTheAccount() throws Exception {
        loggedIn();
        SettingActivity settings = openSettings();
        click(settings, R.id.SettingActivity_ResignBtn);
        // startsWith is used because the question continues after its first sentence.
        assertTrue(AppHarness.dialogMessage().startsWith("Do you want to delete your account?"));
        confirm();
        // Deletion waits for the server's answer, so the notice is awaited.
        AppHarness.waitUntil(() -> "Your account has been deleted.".equals(AppHarness.dialogMessage()));
        confirm();
        assertBackToMainLoggedOut(settings);
        // Logging in with the deleted account's mail now returns result code 808.
        assertEquals("808", AppHarness.api("login_mail", "mail", MAIL, "pw", b64(PW)).getString("resultCode"));
    }

    // Job 15: modify profile

    @Test
    public void modifyProfileSendsANewNameAndPhotoOnly() throws Exception {
        Activity main = loggedIn();
        SettingActivity settings = openSettings();
        // Unchanged, or emptied (even with a new photo): it just closes without a request.
        ModifyProfileActivity modify = openModify(settings);
        assertEquals("Ann", text(modify, R.id.ModifyProfileActivity_NameEdt));
        click(modify, R.id.ModifyProfileActivity_DoneBtn);
        assertTrue(modify.isFinishing());
        modify = openModify(settings);
        type(modify, R.id.ModifyProfileActivity_NameEdt, "");
        pickPhoto(modify, R.id.ModifyProfileActivity_ProfileImg);
        click(modify, R.id.ModifyProfileActivity_DoneBtn);
        assertTrue(modify.isFinishing());
        // No log line joins a request URL with updateProfile, so neither close sent a request.
        assertEquals(0L, logs("Request URL = ", "updateProfile"));
        // Where no app crops the picked photo, an error shows.
        modify = openModify(settings);
        click(modify, R.id.ModifyProfileActivity_ProfileImg);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.CustomDialog_ListView)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
        // With checkActivities(true), Robolectric refuses to start an intent that no activity
        // resolves, which is how the crop step fails here. It is turned off again so later intents
        // start freely.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("Could not crop the picture.", AppHarness.dialogMessage());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // A changed name plus a new photo sends one update. The drawer's name and the server's
        // profile both show the new values, and the new image URL answers 200.
        ModifyProfileActivity changed = openModify(settings);
        type(changed, R.id.ModifyProfileActivity_NameEdt, "Ann Lee");
        pickPhoto(changed, R.id.ModifyProfileActivity_ProfileImg);
        click(changed, R.id.ModifyProfileActivity_DoneBtn);
        AppHarness.waitUntil(changed::isFinishing);
        assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann Lee", text(main, R.id.UserProfileFragment_UserName));
        JSONObject onServer = AppHarness.api("getMyProfile", "id", myId);
        assertEquals("Ann Lee", onServer.getString("name"));
        assertEquals(200, status(onServer.getString("img")));
    }

    // Job 16: push token

    @Test
    public void pushTokenIsSentAfterLoginAndOnRefreshOnlyWhenLoggedIn() throws Exception {
        // Built before launch and refreshed while logged out, the service must send no token.
        IFirebaseInstanceIDService service = Robolectric.buildService(IFirebaseInstanceIDService.class).create().get();
        Activity main = AppHarness.launch().get();
        service.onTokenRefresh();
        assertEquals(0L, logs("Request URL = ", "updateToken"));
        // Logging in sends the token once, even though the earlier refresh sent nothing.
        loggedIn(main);
        // The stand-in does not show the token it keeps; the app logs the stand-in's success answer.
        AppHarness.awaitRequests();
        // Counts log lines that hold both updateToken and the success answer: 1 after login, and 2
        // after a refresh while logged in.
        assertEquals(1L, logs("updateToken\nresponse = ", "\"resultCode\":\"1\""));
        service.onTokenRefresh();
        AppHarness.awaitRequests();
        assertEquals(2L, logs("updateToken\nresponse = ", "\"resultCode\":\"1\""));
    }

    // Helpers

    private Activity loggedIn() throws Exception {
        // Launches a new main activity and logs in on it.
        return loggedIn(AppHarness.launch().get());
    }

    private Activity loggedIn(Activity main) throws Exception {
        // The account is made through the API, not the sign-up screen, and its id is kept in myId.
        myId = AppHarness.api("join", "mail", MAIL, "pw", b64(PW), "name", "Ann").getString("id");
        LoginActivity login = openLogin(main);
        // Correct credentials: LoginActivity finishing is the sign that the login succeeded.
        submit(login, MAIL, PW);
        AppHarness.waitUntil(login::isFinishing);
        return main;
    }

    /** Fills in and sends the login form; the error dialog's text, if one shows at once. */
    private static String submit(LoginActivity login, String mail, String password) {
        type(login, R.id.LoginActivity_EmailAddressEdt, mail);
        type(login, R.id.LoginActivity_PasswordEdt, password);
        click(login, R.id.LoginActivity_LoginBtn);
        return AppHarness.dialogMessage();
    }

    /**
     * Fills all three sign-up fields, clicks sign-up and returns any dialog text shown at once,
     * the same pattern as submit.
     */
    private static String signUp(SignUpActivity signUp, String name, String mail, String password) {
        type(signUp, R.id.SignUpActivity_NameEdt, name);
        type(signUp, R.id.SignUpActivity_EmailAddressEdt, mail);
        type(signUp, R.id.SignUpActivity_PasswordEdt, password);
        click(signUp, R.id.SignUpActivity_SignUpBtn);
        return AppHarness.dialogMessage();
    }

    private static LoginActivity openLogin(Activity main) {
        // Opens the left drawer. While logged out, the drawer shows the go-to-login button, and
        // clicking it starts LoginActivity.
        click(main, R.id.TopNavigationLayout_LeftBtn);
        main.findViewById(R.id.SlidingMenuActivity_LeftMenuTarget)
                .findViewById(R.id.RequireLoginLayout_GoLoginPageBtn).performClick();
        return build(LoginActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static SettingActivity openSettings() {
        // Uses the main activity kept in MainActivity.mContext, so a main activity must already
        // have been launched.
        Activity main = (Activity) MainActivity.mContext;
        click(main, R.id.TopNavigationLayout_LeftBtn);
        click(main, R.id.UserProfileFragment_SettingBtn);
        return build(SettingActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static ModifyProfileActivity openModify(SettingActivity settings) {
        click(settings, R.id.SettingActivity_ModifyProfileBtn);
        return build(ModifyProfileActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent clickForResult(Activity activity, int id) {
        click(activity, id);
        // A click that starts no activity for a result makes this line throw.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void facebookAccount(String id, String name, String friends) throws Exception {
        // Builds the account JSON: id, name, a picture URL on the test server, and friends.data
        // holding the given entries. An empty friends string gives an empty list.
        LoginManager.setStandInAccount(new JSONObject("{id:'" + id + "',name:'" + name + "',picture:{data:{url:'"
                + fresh.server.baseUrl() + "img/99'}},friends:{data:[" + friends + "]}}"));
    }

    /** Runs SnsFacebookActivity until it finishes; its result code. */
    private static int runFacebook(Intent started) throws Exception {
        Activity facebook = build(SnsFacebookActivity.class, started);
        AppHarness.waitUntil(facebook::isFinishing);
        return shadowOf(facebook).getResultCode();
    }

    /** Album, then the crop result (request 3000) with the bitmap as extra "data". */
    private static void pickPhoto(Activity activity, int imageId) {
        // The first list item is taken as the album. Each started intent is answered with
        // RESULT_OK in turn, and the answer to the pick is what starts the crop.
        click(activity, imageId);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.CustomDialog_ListView)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    private static void assertBackToMainLoggedOut(Activity settings) {
        assertFalse(MyProfile.isLoggedIn());
        assertEquals("", MyProfile.getInstance().getSavedMyProfile().getUserId()); // kept for the next start
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP makes the main activity under settings come forward instead of a second one
        // being stacked.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A MainActivity built from that intent must show the login prompt again.
        Activity main = build(MainActivity.class, back);
        assertEquals(View.VISIBLE, main.findViewById(R.id.UserProfileFragment_RequireLoginLayout).getVisibility());
    }

    private static void assertViewOpened(Activity activity, int buttonId, String url) {
        click(activity, buttonId);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Action and data are joined into one string, so a mismatch shows both in one message.
        assertEquals(Intent.ACTION_VIEW + " " + url, started.getAction() + " " + started.getDataString());
    }

    private JSONObject seenBy(String otherId) throws Exception {
        // The record object of getUserProfile, asked for myId on behalf of otherId.
        return AppHarness.api("getUserProfile", "id", otherId, "find_id", myId).getJSONObject("record");
    }

    private static Profile merge(String best, String updateDate) {
        Profile server = new Profile();
        // The server side is always 100, 200, 300 with the given best and date, and
        // getUpdateProfile merges it with MyProfile's record.
        server.getRecordData().setRecordData(100, 200, 300, best, updateDate);
        return MyProfile.getUpdateProfile(server);
    }

    private static void assertRecord(String expected, Profile merged) {
        RecordData r = merged.getRecordData();
        // Joining the four values with spaces lets one string compare the whole record.
        assertEquals(expected, r.getToday() + " " + r.getThisWeek() + " " + r.getTotal() + " " + r.getBestRecord());
    }

    /** The server's update time (UTC yyyyMMddHHmmss, as the stand-in sends it), days from now. */
    private static String serverTime(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        // Moving by whole days keeps the time of day, so 0 means now; AppHarness.serverTime then
        // formats the date.
        return AppHarness.serverTime(cal.getTime());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.CustomDialog_ButtonPositive).performClick();
    }

    /** The app's log lines holding all parts (it logs each request's URL and each answer). */
    private static long logs(String... parts) {
        // Counts rather than finds, so a test can require a request exactly zero, one or two
        // times. Null messages are skipped.
        return ShadowLog.getLogs().stream()
                .filter(item -> item.msg != null && Arrays.stream(parts).allMatch(item.msg::contains)).count();
    }

    private static String b64(String text) {
        // Standard Base64 of the text's bytes, the form that pw takes in the join and login_mail
        // calls.
        return Base64.getEncoder().encodeToString(text.getBytes());
    }


    private static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request and returns whatever status the server gives. A failed
        // connection throws instead.
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }
}
