/*
 * Stand-in for the Google Analytics v3 SDK (served by no registry): a plain tracker that logs each hit.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d("GoogleAnalytics", "activityStart: " + activity.getLocalClassName());
    }

    public void activityStop(Activity activity) {
        Log.d("GoogleAnalytics", "activityStop: " + activity.getLocalClassName());
    }
}
