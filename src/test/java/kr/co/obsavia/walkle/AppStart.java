/*
 * Prints, without asserting, what a logged-out start shows: the server's base URL, the main
 * activity's on-screen texts and, when a dialog is showing, that dialog's texts. The EachTest rule
 * gives it a fresh app and ends its requests afterwards.
 */
package kr.co.obsavia.walkle;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (README): the server stand-in on 127.0.0.1, then the
 * launcher activity with its startup, then the texts that the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public final AppHarness.EachTest fresh = new AppHarness.EachTest();

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in: " + fresh.server.baseUrl());
        final Activity main = AppHarness.launch().get();
        // The update check is the one request a logged-out start makes.
        AppHarness.awaitRequests();

        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        for (String text : AppHarness.shownTexts(main.getWindow().getDecorView())) {
            // Multi-line texts print on one line, their lines joined by " | ".
            System.out.println("  " + text.replace("\n", " | "));
        }
        // Only the latest dialog is checked, and only while it is showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            System.out.println("== dialog: " + AppHarness.shownTexts(dialog));
        }
    }
}
