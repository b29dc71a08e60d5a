/*
 * Robolectric tests that drive the app's social screens end to end against the server reached
 * through AppHarness.api. Accounts, comments and records are seeded through that API, and device
 * steps are written straight into DBHelper. Each test then launches the main activity, opens a
 * drawer and starts each child activity from the intent its host asked for. After every tap,
 * settle() runs pending layout and waits for all requests, and only then are the shown texts
 * checked. The fields main, mainController and asked carry state between the helpers inside one
 * test, and send() relies on writer() having set asked first.
 */
package kr.co.obsavia.walkle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import kr.co.obsavia.walkle.activity.LoginActivity;
import kr.co.obsavia.walkle.activity.MoreSubCommentActivity;
import kr.co.obsavia.walkle.activity.SearchUserActivity;
import kr.co.obsavia.walkle.activity.UserProfileActivity;
import kr.co.obsavia.walkle.activity.WriteCommentActivity;
import kr.co.obsavia.walkle.data.Comment;
import kr.co.obsavia.walkle.data.HistoryRecord;
import kr.co.obsavia.walkle.db.DBHelper;
import kr.co.obsavia.walkle.dialog.CustomLargeImageDialog;
import kr.co.obsavia.walkle.network.image.BitmapLruImageCache;
import kr.co.obsavia.walkle.network.image.DiskLruImageCache;
import kr.co.obsavia.walkle.network.image.ImageCacheManager;
import kr.co.obsavia.walkle.sns.SnsFacebookActivity;
import kr.co.obsavia.walkle.ui.RoundedAvatarDrawable;

/** Jobs 9-13 and 17: my profile drawer, comments, others' profiles, ranking, search, profile images. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SocialTest {
    /**
     * Kept so that tests can later pause, resume or destroy the main screen, as backToRanking and
     * the "leave before the answer" case do.
     */
    private ActivityController<? extends Activity> mainController;
    private Activity main;
    /**
     * Holds the intent from the last writer() call, so send() can hand the writer's result back
     * for that same request.
     */
    private Intent asked;
    /**
     * Epoch milliseconds used as a past day's local record, so the best-record page has an entry
     * that is separate from today's.
     */
    private static final long JAN_5_2024_NOON_UTC = 1704456000000L;

    @Rule
    public final AppHarness.EachTest fresh = new AppHarness.EachTest();

    @Test
    public void myProfileDrawerShowsLoginThenRecordsBoardPagesAndLargePhoto() throws Exception {
        // Two local records: 3000 steps on the fixed past day and 1234 now. The total page later
        // shows 4,234 (3000 + 1234) and the best page shows 3,000 on the past day.
        steps(JAN_5_2024_NOON_UTC, 3000);
        steps(System.currentTimeMillis(), 1234);
        String me = join("Mina", jpeg());
        String bob = join("Bob", "");
        // Bob writes 23 notes on Mina's board, three more than the first page of 20, so scrolling
        // to the end must load the rest.
        for (int i = 1; i <= 23; i++) say(me, bob, "note " + i, "");
        main = (mainController = AppHarness.launch()).get();
        View left = drawer(R.id.TopNavigationLayout_LeftBtn);
        assertTrue(shown(left).contains("Log in to see your profile."));

        left.findViewById(R.id.RequireLoginLayout_GoLoginPageBtn).performClick();
        // The prompt's button asked for LoginActivity. open() starts it from that intent and
        // login() signs in through it.
        login(open(main, LoginActivity.class));
        assertFalse(shown(left).contains("Log in to see your profile."));
        assertTrue(shown(left).containsAll(Arrays.asList("Mina", "Today", "1,234", "Bob", "note 23")));
        ImageView photo = left.findViewById(R.id.ProfileHeaderView_ProfileImg);
        assertTrue(photo.getDrawable() instanceof TransitionDrawable); // the fade-in of the loaded photo
        photo.performClick();
        Dialog large = ShadowDialog.getLatestDialog();
        assertTrue(large instanceof CustomLargeImageDialog && large.isShowing());
        // Lets the dialog lay out and load its own copy of the photo before its drawable is
        // checked.
        settle();
        assertTrue(((ImageView) large.findViewById(R.id.Dialog_LargeImageView)).getDrawable() instanceof TransitionDrawable);
        large.dismiss();

        ViewPager pager = left.findViewById(R.id.ProfileHeaderView_StepPager);
        // drawFrames makes the ViewPager lay out the newly selected page; until then its texts are
        // not shown.
        pager.setCurrentItem(2);
        AppHarness.drawFrames(main.getWindow().getDecorView());
        assertTrue(shown(left).containsAll(Arrays.asList("Total", "4,234")));
        pager.setCurrentItem(3);
        AppHarness.drawFrames(main.getWindow().getDecorView());
        String bestDay = new SimpleDateFormat("yyyy.MM.dd").format(new Date(JAN_5_2024_NOON_UTC)); // the local day
        assertTrue(shown(left).containsAll(Arrays.asList("Best record(" + bestDay + ")", "3,000")));

        AbsListView list = left.findViewById(R.id.UserProfileFragment_ListView);
        // The first page holds 20 comments. items() skips the null entries of the header and
        // footer rows.
        assertEquals(20, items(list).size());
        // A long press on the profile header row or the footer's progress row deletes nothing.
        for (int row : new int[] {0, list.getCount() - 1}) {
            assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0));
        }
        // Selecting the last row, the footer, asks for the next page, and settle waits for it. The
        // board lists newest first, so note 1 ends up at index 22.
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals(23, items(list).size());
        assertEquals("note 1", ((Comment) items(list).get(22)).getContent());
    }

    @Test
    public void writeCommentAndReplyThenDeleteOwnCommentWithItsReplies() throws Exception {
        // Mina is logged in and her board is empty.
        start();
        View left = drawer(R.id.TopNavigationLayout_LeftBtn);
        assertTrue(shown(left).contains("No comments yet."));
        // writer() taps the button, keeps the requested intent and builds WriteCommentActivity
        // from it.
        Activity writer = writer(main, left.findViewById(R.id.UserProfileFragment_WriteBtn));
        assertTrue(shown(writer).contains("Write a comment"));
        // Sending with no text shows a dialog instead of finishing the writer.
        writer.findViewById(R.id.WriteCommentActivity_WriteBtn).performClick();
        assertEquals("Please enter some text.", AppHarness.dialogMessage());
        // send() types the text, taps write, waits for the writer to finish and passes its result
        // code back so the board reloads.
        send(main, writer, "Good morning all");
        assertTrue(shown(left).contains("Good morning all"));

        // The parent of the "Reply" label is the clickable reply control of the only comment, so
        // the writer opens in reply mode.
        writer = writer(main, (View) find(left, "Reply").getParent());
        assertTrue(shown(writer).contains("Write a reply"));
        send(main, writer, "Nice walk today");
        // After this second reply, the comment row shows the reply count "2".
        send(main, writer(main, (View) find(left, "Reply").getParent()), "See you");
        assertTrue(shown(left).containsAll(Arrays.asList("Good morning all", "2", "Nice walk today", "See you")));

        // longPress runs the list's long-click handler on the row. Because Mina wrote this reply,
        // she is asked to confirm, and confirm() presses the positive button.
        longPress(find(left, "See you"));
        assertEquals("Do you want to delete this reply?", AppHarness.dialogMessage());
        confirm();
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(left).containsAll(Arrays.asList("Good morning all", "Nice walk today")));
        assertFalse(shown(left).contains("See you"));

        // Deleting the parent comment also removes its remaining reply, which leaves the board
        // empty.
        longPress(find(left, "Good morning all"));
        assertEquals("Do you want to delete this comment? Its replies will be deleted too.", AppHarness.dialogMessage());
        confirm();
        assertTrue(shown(left).contains("No comments yet."));
        assertFalse(shown(left).contains("Nice walk today"));
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void othersCommentIsNotDeletedLongThreadOpensFullRepliesAndAuthorOpensProfile() throws Exception {
        String me = start();
        String bob = join("Bob", "");
        say(me, bob, "Long thread", "");
        // The ref_seq values assume the server numbers comments in creation order. Long thread is
        // 1, its six replies are 2 to 7, and Short thread is 8.
        for (int i = 1; i <= 6; i++) say(me, bob, "reply " + i, "1");
        say(me, bob, "Short thread", "");
        for (int i = 1; i <= 5; i++) say(me, bob, "answer " + i, "8");
        View left = drawer(R.id.TopNavigationLayout_LeftBtn);
        List<String> board = shown(left);
        // Short thread, the newest, comes first. A thread shows at most five replies plus its
        // reply count, so Long thread shows "6" and reply 5 but not reply 6.
        assertTrue(board.containsAll(Arrays.asList("Short thread", "answer 5", "Long thread", "6", "reply 5", "More replies")));
        assertFalse(board.contains("reply 6"));
        assertEquals(1, Collections.frequency(board, "More replies")); // only under the thread of more than 5
        // The "More replies" row sits right after the fifth shown reply.
        assertEquals(board.indexOf("reply 5") + 1, board.indexOf("More replies"));

        // Bob wrote Long thread, so a long press on Mina's board only shows a toast and deletes
        // nothing.
        longPress(find(left, "Long thread"));
        assertEquals("You can only delete your own comments.", ShadowToast.getTextOfLatestToast());

        // "More replies" asks for MoreSubCommentActivity, which lists all six replies with no
        // further link.
        find(left, "More replies").performClick();
        List<String> texts = shown(open(main, MoreSubCommentActivity.class));
        assertTrue(texts.containsAll(Arrays.asList("Long thread", "reply 1", "reply 5", "reply 6")));
        assertFalse(texts.contains("More replies"));

        find(left, "Bob").performClick(); // the author's name opens his profile
        settle();
        // Bob's own board is empty, so his profile shows the prompt to write the first comment.
        assertTrue(shown(open(main, UserProfileActivity.class)).contains("Leave the first comment for Bob."));
    }

    @Test
    public void otherUserFromRankingShowsRecordsBoardFootprintAndFavourite() throws Exception {
        // Device steps are Mina's. Only today's 1,234 later appears in the footprint text.
        steps(JAN_5_2024_NOON_UTC, 500);
        steps(System.currentTimeMillis(), 1234);
        String bob = join("Bob", "");
        // Bob's server record is 5000 for today and this week, and 80000 in total.
        record(bob, 5000, 80000);
        say(bob, bob, "Welcome to my board", "");
        String me = start();
        Activity profile = openFromRanking("Bob");
        List<String> texts = shown(profile);
        // 5000 steps give 3.5 km and 150.0 kcal, the same 0.7 km and 30 kcal per 1000 steps that
        // the notification uses. "Just now" is the age of the upload made by record().
        assertTrue(texts.containsAll(Arrays.asList("Bob", "Just now", "5,000", "3.5 km\n150.0 kcal", "Welcome to my board")));

        // A footprint writes a comment on Bob's board that quotes Mina's steps today, taken from
        // this device.
        profile.findViewById(R.id.UserProfileFragment_FootPrintBtn).performClick();
        settle();
        assertEquals("You left a footprint.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(profile).contains("I walked 1,234 steps today and left a footprint."));

        // After the favorite is added, backToRanking resumes the main screen so the ranking
        // reloads. Bob then appears under Favorites, which lists above World wide.
        profile.findViewById(R.id.ProfileHeaderView_FavoriteChk).performClick();
        settle();
        assertEquals("Added to favorites.", ShadowToast.getTextOfLatestToast());
        List<String> ranking = backToRanking();
        assertTrue(ranking.indexOf("Bob") < ranking.indexOf("World wide"));

        // When the profile is reopened, the checkbox comes back checked, and a second click
        // removes the favorite.
        profile = openFromRanking("Bob");
        View favourite = profile.findViewById(R.id.ProfileHeaderView_FavoriteChk);
        assertTrue(((android.widget.CheckBox) favourite).isChecked());
        favourite.performClick();
        settle();
        assertEquals("Removed from favorites.", ShadowToast.getTextOfLatestToast());
        assertTrue(backToRanking().contains("No favorites yet."));

        // A profile opened while another is on top (single top) takes its place.
        String cleo = join("Cleo", "");
        // The profile screen is built directly with a getUserProfile answer, passed as a JSON
        // string in the "profile" extra.
        ActivityController<UserProfileActivity> top = Robolectric.buildActivity(UserProfileActivity.class, new Intent()
                .putExtra("profile", AppHarness.api("getUserProfile", "id", me, "find_id", bob).toString())).setup();
        settle(); // Bob's board has arrived; the next answer is Cleo's
        // newIntent hands the same instance a second profile, and Cleo's board must then replace
        // Bob's.
        top.newIntent(new Intent().putExtra("profile", AppHarness.api("getUserProfile", "id", me, "find_id", cleo).toString()));
        settle();
        assertTrue(shown(top.get()).contains("Leave the first comment for Cleo."));
    }

    @Test
    public void rankingDrawerListsGroupsOpensSearchAndAddsFacebookFriends() throws Exception {
        // Bob has a photo and a 1234-step record. linkFacebook ties the id "fb-bob" to him, so a
        // Facebook friend list that contains that id finds him.
        String bob = join("Bob", jpeg());
        record(bob, 1234, 1234);
        AppHarness.api("linkFacebook", "id", bob, "fid", "fb-bob");
        join("Cleo", "");
        start();
        View right = drawer(R.id.TopNavigationLayout_RightBtn);
        List<String> texts = shown(right);
        // The summary line is 1234 steps, then 1234 × 0.7 / 1000 = 0.86 km rounded to 0.9, then
        // the age of the record.
        assertTrue(texts.containsAll(Arrays.asList("Favorites", "No favorites yet.", "Add Facebook friends",
                "World wide", "Bob", "1,234 / 0.9 km (Just now)", "Cleo")));
        // The name label's grandparent is the whole row, where the avatar view lives.
        View bobRow = (View) find(right, "Bob").getParent().getParent();
        // A loaded photo is shown wrapped in a RoundedAvatarDrawable.
        assertTrue(((ImageView) bobRow.findViewById(R.id.WorldWideChildItem_ProfileImg)).getDrawable() instanceof RoundedAvatarDrawable);

        right.findViewById(R.id.WorldWideFragment_SearchBtn).performClick();
        open(main, SearchUserActivity.class);

        // The Facebook account handed to LoginManager lists "fb-bob" among its friends.
        LoginManager.setStandInAccount(new JSONObject("{id:'fb-mina',name:'Mina',picture:{data:{url:''}},friends:{data:[{id:'fb-bob'}]}}"));
        ((View) find(right, "Add Facebook friends").getParent()).performClick();
        // The row starts SnsFacebookActivity for a result with link_facebook set. Once built from
        // that intent, the activity links the account, adds the matched friends and finishes.
        Intent link = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(link.getBooleanExtra("link_facebook", false));
        Activity facebook = Robolectric.buildActivity(SnsFacebookActivity.class, link).setup().get();
        AppHarness.waitUntil(facebook::isFinishing);
        settle();
        texts = shown(right);
        assertFalse(texts.contains("Add Facebook friends") || texts.contains("No favorites yet."));
        // Bob is now a favorite, so he is listed above World wide and both the prompt and the
        // empty note are gone.
        assertTrue(texts.indexOf("Bob") < texts.indexOf("World wide"));

        // Tapping Cleo, then leaving before her profile arrives: nothing opens.
        AbsListView list = right.findViewById(R.id.WorldWidFragment_ListView);
        View cleo = (View) find(right, "Cleo").getParent().getParent();
        // Cleo is tapped, and then the main screen is destroyed before the profile request
        // completes. settle() delivers the answer only afterwards.
        list.performItemClick(cleo, list.getPositionForView(cleo), 0);
        mainController.pause().stop().destroy();
        settle();
        // Drains every intent main started, and none of them may be a profile screen.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(UserProfileActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void searchNeedsKeywordShowsNoResultPagesByThirtyAndOpensAProfile() throws Exception {
        // Creates 35 users named "Walker 01" to "Walker 35". All of them must match the lowercase
        // keyword "walker", so the search ignores case.
        for (int i = 1; i <= 35; i++) join(String.format("Walker %02d", i), "");
        start();
        drawer(R.id.TopNavigationLayout_RightBtn).findViewById(R.id.WorldWideFragment_SearchBtn).performClick();
        Activity search = open(main, SearchUserActivity.class);
        View screen = search.getWindow().getDecorView();
        EditText keyword = search.findViewById(R.id.SearchUserActivity_InputEdt);
        View button = search.findViewById(R.id.SearchUserActivity_SearchBtn);
        // An empty keyword only shows a dialog, which is dismissed so the later searches run on a
        // clear screen.
        button.performClick();
        assertEquals("Please enter a name to search for.", AppHarness.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        keyword.setText("nobody");
        button.performClick();
        settle();
        assertTrue(shown(screen).contains("No users found."));

        keyword.setText("walker");
        button.performClick();
        settle();
        AbsListView list = search.findViewById(R.id.SearchUserActivity_ListView);
        assertFalse(shown(screen).contains("No users found."));
        // New accounts have no record, so their summary reads "0 / 0 km".
        assertTrue(shown(screen).containsAll(Arrays.asList("Walker 01", "0 / 0 km")));
        // The first page of results holds 30 users, and scrolling to the footer loads the
        // remaining 5.
        assertEquals(30, items(list).size());
        list.performItemClick(null, list.getCount() - 1, 0); // the footer's progress row opens nobody
        assertNull(shadowOf(search).getNextStartedActivity());
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals(35, items(list).size());

        // click() taps the row itself, and the profile it opens is for that user.
        click(list, "Walker 31");
        assertTrue(shown(open(search, UserProfileActivity.class)).containsAll(Arrays.asList("Walker 31", "Leave the first comment for Walker 31.")));
    }

    @Test
    public void imageCachesKeepBitmapsInMemoryAndOnDiskUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // 1 << 20 is 1,048,576, and it is passed as the size of both caches.
        DiskLruImageCache disk = new DiskLruImageCache(context, "SocialTest", 1 << 20, Bitmap.CompressFormat.PNG, 100);
        ImageCacheManager cache = new ImageCacheManager(context, disk, new BitmapLruImageCache(1 << 20));
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        String url = "http://127.0.0.1/walkle/img/1?v=1";
        cache.putBitmap(url, photo);
        // The memory cache returns the very same Bitmap instance.
        assertSame(photo, cache.getBitmap(url));

        // A new manager has an empty memory cache but the same disk cache, so the bitmap is read
        // back from disk. It is a decoded copy, so only its size is compared.
        Bitmap fromDisk = new ImageCacheManager(context, disk, new BitmapLruImageCache(1 << 20)).getBitmap(url);
        assertEquals(8, fromDisk.getWidth());
        assertEquals(6, fromDisk.getHeight());

        // clearAllCache empties both levels, so even a fresh manager on the same disk cache finds
        // nothing.
        cache.clearAllCache();
        assertNull(cache.getBitmap(url));
        assertNull(new ImageCacheManager(context, disk, new BitmapLruImageCache(1 << 20)).getBitmap(url));
    }

    // ---------------------------------------------------------------- helpers


    private String join(String name, String img) throws Exception {
        // The join API takes the password Base64-encoded with NO_WRAP, which adds no line break.
        // login() types the plain form on the screen.
        String pw = Base64.encodeToString("secret1".getBytes("UTF-8"), Base64.NO_WRAP);
        // The mail address is the name with spaces turned into dots before the domain, so login()
        // can type Mina's address.
        return AppHarness.api("join", "mail", name.replace(' ', '.') + "@walkle.test", "pw", pw, "name", name, "img", img)
                .getString("id");
    }

    /** A comment on board's board, or with refSeq a reply to that comment. */
    private void say(String board, String writer, String content, String refSeq) throws Exception {
        // An empty refSeq makes a top-level comment; otherwise it is a reply to that sequence
        // number.
        AppHarness.api("newCommentWrite", "id", board, "writer_id", writer, "content", content, "ref_seq", refSeq);
    }

    private void record(String id, int today, int total) throws Exception {
        // Today's value is also sent as this week's, and the best record is left empty.
        AppHarness.api("recordUpdate", "id", id, "today_record", "" + today, "this_week_record", "" + today,
                "total_record", "" + total, "best_record", "");
    }

    /**
     * Builds a 40×40 one-colour bitmap, encodes it as JPEG at quality 90, and returns it as Base64
     * text for join's img field.
     */
    private static String jpeg() {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Steps stored on this device, as the step service keeps them. */
    private static void steps(long time, int count) {
        HistoryRecord record = new HistoryRecord();
        record.setDate(time);
        record.setStep(count);
        // Writes straight into the local database through the DBHelper singleton, without going
        // through any sensor.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertRecord(record);
    }

    /** Starts the activity that host asked for, as Android would, and lets it load. */
    private <T extends Activity> T open(Activity host, Class<T> type) throws Exception {
        // Takes and consumes the oldest intent that host started, and fails if it targets another
        // activity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume before the load is awaited.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Joins "Mina" at the server, starts the app and logs in through the login screen; returns her id. */
    private String start() throws Exception {
        String me = join("Mina", "");
        // AppHarness.launch gives the main screen's controller, and LoginActivity is then built
        // without any intent.
        main = (mainController = AppHarness.launch()).get();
        login(Robolectric.buildActivity(LoginActivity.class).setup().get());
        return me;
    }

    private void login(Activity login) throws Exception {
        ((EditText) login.findViewById(R.id.LoginActivity_EmailAddressEdt)).setText("Mina@walkle.test");
        ((EditText) login.findViewById(R.id.LoginActivity_PasswordEdt)).setText("secret1");
        login.findViewById(R.id.LoginActivity_LoginBtn).performClick();
        // Polls until the login screen finishes, which happens only after a successful answer.
        AppHarness.waitUntil(login::isFinishing);
        settle();
    }

    /** Lets the screens lay out (which starts image loads), waits for every answer, lays out again. */
    private void settle() throws Exception {
        // First idle: layout and posted work run, and image loads start. awaitRequests then waits
        // for the network, and the second idle delivers the answers on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppHarness.awaitRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }


    private View drawer(int button) throws Exception {
        // Opening a drawer and drawing frames makes its fragment lay out and send its requests.
        // The left or right menu container is then returned.
        main.findViewById(button).performClick();
        AppHarness.drawFrames(main.getWindow().getDecorView());
        settle();
        return main.findViewById(button == R.id.TopNavigationLayout_LeftBtn
                ? R.id.SlidingMenuActivity_LeftMenuTarget : R.id.SlidingMenuActivity_RightMenuTarget);
    }

    private static List<String> shown(View root) {
        return AppHarness.shownTexts(root);
    }

    private static List<String> shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    /** The shown TextView below root with exactly this text. */
    private static TextView find(View root, String text) {
        // findViewsWithText matches any view containing the text, ignoring case, so only shown
        // views with exactly equal text are kept. The cast assumes every match is a TextView.
        ArrayList<View> views = new ArrayList<View>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        }
        throw new AssertionError("not shown: " + text);
    }

    /** The list's items, without its header and footer views. */
    private static List<Object> items(AbsListView list) {
        List<Object> items = new ArrayList<Object>();
        // The header and footer rows have null items in the adapter, which is why they are
        // skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    private static void longPress(View inRow) {
        // Works only on the board list, looked up from the root view. Subtracting the first
        // visible position turns the adapter position into a child index.
        AbsListView list = (AbsListView) ((View) inRow.getParent()).getRootView().findViewById(R.id.UserProfileFragment_ListView);
        int position = list.getPositionForView(inRow);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0); // what a long press runs
    }

    private void confirm() throws Exception {
        // Presses the positive button of the app's custom dialog, then waits for the resulting
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.CustomDialog_ButtonPositive).performClick();
        settle();
    }

    private Activity writer(Activity host, View button) {
        button.performClick();
        // The request is kept in asked, because send() must answer this exact intent.
        asked = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WriteCommentActivity.class, asked).setup().get();
    }

    private void send(Activity host, Activity writer, String text) throws Exception {
        ((EditText) writer.findViewById(R.id.WriteCommentActivity_ContentEdt)).setText(text);
        writer.findViewById(R.id.WriteCommentActivity_WriteBtn).performClick();
        AppHarness.waitUntil(writer::isFinishing);
        // Delivers the writer's result code with no data, as Android would when it returns to
        // host.
        shadowOf(host).receiveResult(asked, shadowOf(writer).getResultCode(), null);
        settle();
    }

    /** Taps the list row that shows this text. */
    private void click(AbsListView list, String text) throws Exception {
        // Assumes the matching text sits two levels below the row view.
        View row = (View) find(list, text).getParent().getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle();
    }

    /** Back on the main screen (it resumes), the ranking drawer's texts. */
    private List<String> backToRanking() throws Exception {
        // Pausing and resuming runs the main screen's resume path, which reloads the ranking.
        mainController.pause().resume();
        settle();
        return shown(main.findViewById(R.id.SlidingMenuActivity_RightMenuTarget));
    }

    private Activity openFromRanking(String name) throws Exception {
        View right = drawer(R.id.TopNavigationLayout_RightBtn);
        // Opens the ranking drawer, taps the named row and starts the profile screen it asked for.
        click(right.findViewById(R.id.WorldWidFragment_ListView), name);
        return open(main, UserProfileActivity.class);
    }
}
