package kr.co.obsavia.walkle;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.AppServer;

/**
 * The app's start under Robolectric (README): the server stand-in on 127.0.0.1, then the
 * launcher activity with its startup, then the texts that the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = AppHarness.freshApp();
        System.out.println("Server stand-in: " + server.baseUrl());
        final Activity main = AppHarness.launch().get();
        // The update check is the one request a logged-out start makes.
        AppHarness.awaitRequests();

        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        for (String text : AppHarness.shownTexts(main.getWindow().getDecorView())) {
            System.out.println("  " + text.replace("\n", " | "));
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            System.out.println("== dialog: " + AppHarness.shownTexts(dialog));
        }
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.endRequests();
    }
}
