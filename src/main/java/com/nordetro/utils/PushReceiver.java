package com.nordetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nordetro.ApplicationEx;
import com.nordetro.home.MainActivity;
import com.nordetro.protocol.Constants;

/**
 * Takes the push service's broadcasts and hands MainActivity its push intents: a notification
 * opened starts it with the push, a push received while the app is in the foreground starts it
 * with the popup asked for; any other received push is left to the notification.
 */
public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean opened = ACTION_NOTIFICATION_OPENED.equals(intent.getAction());
        boolean popup = ACTION_PUSH_RECEIVED.equals(intent.getAction()) && ApplicationEx.isAppInForeground;
        Log.d("PushReceiver-onReceive", intent.getAction() + ": " + intent.getExtras());
        if (!opened && !popup) {
            return;
        }
        String url = intent.getStringExtra(Constants.PUSH_NOTIFICATIONS_URL_KEY);
        Intent push = new Intent(context, MainActivity.class);
        push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        push.putExtra(Constants.IS_FROM_PUSH, true);
        push.putExtra(Constants.PUSH_URL, url == null ? "" : url);
        if (intent.hasExtra(Constants.PUSH_NOTIFICATIONS_ALERT_KEY)) {
            push.putExtra(Constants.PUSH_MESSAGE, intent.getStringExtra(Constants.PUSH_NOTIFICATIONS_ALERT_KEY));
        }
        if (intent.hasExtra(Constants.PUSH_NOTIFICATIONS_MESSAGE_URL_KEY)) {
            push.putExtra(Constants.PUSH_NOTIFICATIONS_MESSAGE_URL_KEY, intent.getStringExtra(Constants.PUSH_NOTIFICATIONS_MESSAGE_URL_KEY));
        }
        if (popup) {
            push.putExtra(Constants.PUSH_SHOW_POPUP, true);
        }
        context.startActivity(push);
    }
}
