/*
 * Covers the first-run flow, which is keyed on two shared preferences. With nothing stored, launch
 * shows the terms from assets/terms.txt. Accept clears initial_run and asks about push, while
 * Reject or back finishes the activity. Answering the push question stores that it was asked and
 * the answer, sets push to match, and then loads the landing page. A returning user sees no dialog
 * at all.
 */
package com.nordetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.urbanairship.push.PushManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class FirstRunTest extends AppTest {

    @Test
    public void firstLaunchShowsTermsThenAcceptAsksForPush() throws Exception {
        launch(null);
        assertEquals("Terms and Conditions", dialogTitle());
        // The terms are loaded as URI-encoded data into the dialog's WebView, so they are decoded
        // before being compared with the asset's bytes.
        String shown = Uri.decode(shadowOf((android.webkit.WebView) shadowOf(Start.dialog()).getView()).getLastLoadData().data);
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/terms.txt"))), shown);

        Start.tap("Accept");
        assertEquals("Push Notifications", dialogTitle());
        // The default of true makes the assertion fail if the key was never written.
        assertFalse(prefs().getBoolean("initial_run", true));
    }

    @Test
    public void rejectOrBackFinishes() throws Exception {
        launch(null);
        Start.tap("Reject");
        assertTrue(activity.isFinishing());

        launch(null);
        // Back is pressed on the dialog itself rather than on the activity, and settle runs the
        // cancel handling it triggers.
        Start.dialog().onBackPressed();
        Start.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushAnswerIsStoredAndTheConfigurationFetched() throws Exception {
        for (boolean yes : new boolean[] {true, false}) {
            // With initial_run false the terms are skipped, and with push_notifications false the
            // push question is still asked.
            prefs().edit().putBoolean("initial_run", false).putBoolean("push_notifications", false).commit();
            launch(null);
            assertEquals("Push Notifications", dialogTitle());
            Start.tap(yes ? "Yes" : "No");
            // push_notifications records that the question was answered, whatever the answer;
            // Notifications holds the answer itself, and its default of !yes fails the check when
            // the key is missing.
            assertTrue(prefs().getBoolean("push_notifications", false));
            assertEquals(yes, prefs().getBoolean("Notifications", !yes));
            assertEquals(yes, PushManager.shared().getPreferences().isPushEnabled());
            assertEquals(LANDING, webView.getUrl());
        }
    }

    @Test
    public void returningUserGoesStraightToTheConfiguration() throws Exception {
        returningUser();
        launch(null);
        assertNull(Start.dialog());
        assertEquals(LANDING, webView.getUrl());
    }
}
