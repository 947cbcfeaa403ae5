/*
 * Sends the push service's broadcasts through PushReceiver and delivers the MainActivity intent it
 * starts. An opened notification loads the landing page with the fragment of the push URL. An
 * unknown fragment falls back to #pageMessageList, and a message URL calls goToMessageDetails
 * instead. A push received in the foreground first asks in a dialog. A cold start carries the push
 * extras in the launch intent.
 */
package com.nordetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nordetro.protocol.Constants;
import com.nordetro.utils.PushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /**
     * Only its "#pageClaims" fragment carries over, appended to LANDING.
     */
    private static final String CLAIMS_URL = "https://m.member.example/home/claims.html#pageClaims";

    /** Sends the push service's broadcast; returns the activity intent the app then started, if any. */
    private static Intent push(String action, String url, String messageUrl) {
        Intent broadcast = new Intent(action);
        broadcast.putExtra(Constants.PUSH_NOTIFICATIONS_ALERT_KEY, "Your claim was paid");
        broadcast.putExtra(Constants.PUSH_NOTIFICATIONS_URL_KEY, url);
        if (messageUrl != null) {
            broadcast.putExtra(Constants.PUSH_NOTIFICATIONS_MESSAGE_URL_KEY, messageUrl);
        }
        // The broadcast is delivered on the main looper, so idling it runs onReceive before the
        // started intent is read. The result is null when the receiver returned early.
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    private void open(String url, String messageUrl) throws Exception {
        // newIntent hands the intent to the running activity, as the receiver's SINGLE_TOP flag
        // would.
        controller.newIntent(push(PushReceiver.ACTION_NOTIFICATION_OPENED, url, messageUrl));
        Start.settle();
    }

    @Test
    public void notificationOpenedWhileRunningLoadsThePushPage() throws Exception {
        returningUser();
        launch(null);
        open(CLAIMS_URL, null);
        assertEquals(LANDING + "#pageClaims", lastLoaded());
        // "#unknown" has no landingPages entry, so the Messages page is loaded instead.
        open("https://m.member.example/home/x.html#unknown", null);
        assertEquals(LANDING + "#pageMessageList", lastLoaded());
        // When a message URL is present it takes precedence over the page URL.
        open(CLAIMS_URL, "https://m.member.example/messages/7");
        assertEquals("javascript:goToMessageDetails(\"https://m.member.example/messages/7\");", lastLoaded());
    }

    @Test
    public void pushReceivedInForegroundAsksFirst() throws Exception {
        returningUser();
        launch(null);
        controller.newIntent(push(PushReceiver.ACTION_PUSH_RECEIVED, CLAIMS_URL, null));
        Start.settle();
        assertEquals("Your claim was paid", String.valueOf(shadowOf(Start.dialog()).getMessage()));
        Start.tap("No");
        assertEquals(LANDING, lastLoaded());

        controller.newIntent(push(PushReceiver.ACTION_PUSH_RECEIVED, CLAIMS_URL, null));
        Start.settle();
        Start.tap("Yes");
        assertEquals(LANDING + "#pageClaims", lastLoaded());

        // Once the activity is paused, PushReceiver's foreground check fails for a received push,
        // so it starts no activity.
        controller.pause();
        assertNull(push(PushReceiver.ACTION_PUSH_RECEIVED, CLAIMS_URL, null));
    }

    @Test
    public void coldStartFromNotificationLoadsThePushPage() throws Exception {
        returningUser();
        // Passing the push intent to launch puts its extras on the launcher intent, as a process
        // started from the notification would receive them.
        launch(push(PushReceiver.ACTION_NOTIFICATION_OPENED, CLAIMS_URL, null));
        assertEquals(LANDING + "#pageClaims", lastLoaded());
    }
}
