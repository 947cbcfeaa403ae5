/*
 * Stand-in for the Urban Airship push SDK's UAirship (the SDK is served by no registry).
 * takeOff() and the analytics calls are logged.
 */
package com.urbanairship;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class UAirship {

    private static final UAirship instance = new UAirship();
    private final Analytics analytics = new Analytics();

    public static void takeOff(Application application) {
        Log.d("UAirship", "takeOff: " + application.getPackageName());
    }

    public static UAirship shared() {
        return instance;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public static class Analytics {

        public void activityStarted(Activity activity) {
            Log.d("UAirship", "activityStarted: " + activity.getLocalClassName());
        }

        public void activityStopped(Activity activity) {
            Log.d("UAirship", "activityStopped: " + activity.getLocalClassName());
        }
    }
}
