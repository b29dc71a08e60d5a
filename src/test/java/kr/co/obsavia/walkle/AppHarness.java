/*
 * Shared support for the Robolectric tests: one AppServer per JVM with its base URL published in
 * the walkle.server property, a per-test reset of that server and of the app's static singletons,
 * a launcher start with the services it requests, and waits that pump the main looper. EachTest
 * runs freshApp before each test body and endRequests after it. A Volley listener counts queued
 * but unfinished requests, and awaitRequests and endRequests wait for that count to reach zero, so
 * freshApp must have run first.
 */
package kr.co.obsavia.walkle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.facebook.login.LoginManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.obsavia.walkle.sensor.StepService;
import standin.server.AppServer;

import org.json.JSONObject;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.MultipleFailureException;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test and start support: the server stand-in (one per JVM, the app pointed at it through
 * walkle.server), a fresh app state per test, the launcher start, waits on the main looper, and
 * the end of each test's requests (every test class holds an EachTest rule).
 */
public final class AppHarness {
    /** How long a wait may take: these machines are shared, and slower at times. */
    private static final long WAIT_LIMIT_SECONDS = 60;
    /**
     * Started by the first freshApp call and kept for the rest of the JVM; api reads it, so
     * freshApp must come before any api call.
     */
    private static AppServer server;
    /** The app's request queue of this test, and its requests queued and not yet finished. */
    private static RequestQueue countedQueue;
    private static AtomicInteger pending;

    private AppHarness() {
    }

    /**
     * Each test's frame, held by every test class: a fresh app before the test (its server
     * stand-in in server), and the end of its requests after it, failing as an @After would.
     */
    public static final class EachTest implements TestRule {
        /**
         * Filled before each test body runs, so a test can change what the server answers before
         * it launches the app.
         */
        public AppServer server;

        @Override
        public Statement apply(final Statement test, Description description) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    // Outside the try: if the reset throws, neither the test nor endRequests runs,
                    // and that failure is reported alone.
                    server = freshApp();
                    List<Throwable> failures = new ArrayList<Throwable>();
                    try {
                        test.evaluate();
                    } catch (Throwable failure) {
                        failures.add(failure);
                    }
                    // Runs even after a failed test, so its requests are still cancelled and the
                    // queue stopped before the next test.
                    try {
                        endRequests();
                    } catch (Throwable failure) {
                        failures.add(failure);
                    }
                    // Throws nothing when both steps passed, the single failure when one failed,
                    // and a MultipleFailureException holding both when both failed.
                    MultipleFailureException.assertEmpty(failures);
                }
            };
        }
    }

    /** Starts the server stand-in once, empties it and clears the app's process-wide state. */
    public static AppServer freshApp() throws Exception {
        if (server == null) {
            // The port comes from the standin.port system property, 0 when that property is unset.
            server = AppServer.start(Integer.getInteger("standin.port", 0));
            System.setProperty("walkle.server", server.baseUrl());
        }
        server.reset();
        // Defaults are latest version 1.0.0 with forced update off; tests that need another answer
        // set it afterwards on the rule's server.
        server.setLatestVersion(System.getProperty("standin.latestVersion", "1.0.0"), Boolean.getBoolean("standin.forceUpdate"));
        LoginManager.setStandInAccount(null);
        // Resetting these static fields makes the next access build each singleton anew; a missing
        // class or field throws here, failing the test before its body runs.
        clear("kr.co.obsavia.walkle.db.DBHelper", "INSTANCE", "db");
        clear("kr.co.obsavia.walkle.data.MyProfile", "_sharedInstance", "m_bLoggedIn");
        clear("kr.co.obsavia.walkle.sensor.StepService", "_sharedInstance", "m_bIsRunning");
        clear("kr.co.obsavia.walkle.activity.BaseActivity", "TOP_ACTIVITY", "m_arrStepCallback", "m_arrLoginStateChangedListener");
        clear("kr.co.obsavia.walkle.activity.MainActivity", "mContext", "m_myProfileFragment", "m_worldWideFragment");
        // Comes after the clears, since it attaches the counter to whichever queue the application
        // returns now.
        countRequests(IApplication.get_sharedReqQueue());
        return server;
    }

    /** Counts the queue's unfinished requests; Volley sends REQUEST_FINISHED after the answer's listener ran. */
    private static void countRequests(RequestQueue queue) {
        // A queue already counted keeps its counter; a second listener would start a fresh count
        // at zero and miss requests already queued.
        if (queue == countedQueue) {
            return;
        }
        final AtomicInteger unfinished = new AtomicInteger();
        // Each request reports queued once and finished once, cancelled ones included, so the
        // count returns to zero when all have ended.
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) unfinished.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) unfinished.decrementAndGet();
        });
        countedQueue = queue;
        pending = unfinished;
    }

    /** Runs the main looper until every request of the app has been answered and handled. */
    public static void awaitRequests() throws Exception {
        // The first idle runs work already posted; waitUntil then keeps idling while network
        // threads deliver answers.
        idle();
        waitUntil(() -> pending.get() == 0);
    }

    /**
     * Ends the test's requests, so that no answer lands in the next test: cancels the unanswered
     * ones (Volley then drops their answers), waits until each has finished and stops the queue.
     */
    public static void endRequests() throws Exception {
        RequestQueue queue = IApplication.get_sharedReqQueue();
        // The predicate accepts every request, whatever its tag, so nothing outstanding is left to
        // answer into the next test.
        queue.cancelAll(request -> true);
        awaitRequests();
        queue.stop();
    }

    /**
     * Sets each named static field to false when it is a boolean and to null otherwise; every
     * field must be static, and one of another primitive type makes field.set throw.
     */
    private static void clear(String className, String... fields) throws Exception {
        Class<?> type = Class.forName(className);
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
    }

    /** Starts the launcher activity as Android would, and creates the StepService that it starts. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        // Uses the manifest's launch entry, so the test starts whatever activity the app declares
        // as its launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its startup code has run on return.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs after setup, because the activity requests the service while starting.
        startRequestedServices();
        return controller;
    }

    /** Creates and starts each StepService that the app asked for (Robolectric only records them). */
    public static void startRequestedServices() {
        Intent started;
        // Drains the recorded starts, so a later call sees only new ones; intents for other
        // services are taken off the list and dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (StepService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(StepService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only while the condition is false, so a condition already true
        // returns after a single idle.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(WAIT_LIMIT_SECONDS);
        while (!condition.call()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads deliver answers between idles.
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A time as the server stand-in writes it: yyyyMMddHHmmss in UTC. */
    public static String serverTime(Date time) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state; the result is 14
        // digits from year down to second.
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(time);
    }

    /** A form POST to the server stand-in, as another client of it would make (test setup and checks). */
    public static JSONObject api(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // keyValues alternates key and value; only values are URL-encoded, and an odd count throws
        // on the missing last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole body as one token; an empty body throws
        // NoSuchElementException, and an error status makes getInputStream throw.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The message of the custom dialog on screen, or null when none shows. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs without the custom message view give null here, as does a dialog that is no
        // longer showing.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.CustomDialog_ContentMessage);
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }

    /** Lets time pass and draws frames of view's window, which drive scrolls, pagers and drawers. */
    public static void drawFrames(View view) {
        View root = view.getRootView();
        // The bitmap only gives draw a target of the window's size; its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten steps of 100 ms move the looper clock one second in all, drawing after each so
        // animations advance a frame at a time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    /** The texts of the TextViews below root that are on screen, in layout order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view or one with no visible area is skipped along with all its children, so
        // off-screen pager pages and closed drawers add nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out; the walk is depth first, each parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
