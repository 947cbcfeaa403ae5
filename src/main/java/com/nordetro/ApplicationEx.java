/*
 * Process-wide state shared through public static fields: onCreate stores the application context
 * and starts the push SDK, while other code reads and writes the network, foreground and URL
 * fields directly. getGaTracker builds the analytics tracker from that stored context, so onCreate
 * must run first.
 */
package com.nordetro;

import android.app.Application;
import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.nordetro.protocol.Constants;
import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.Map;

public class ApplicationEx extends Application {

    public static boolean appRunning;
    public static boolean isNetworkPresent = true;
    public static boolean isAppInForeground;
    public static Context appContext;

    public static String baseUrl = "";
    public static String currentUrl = "";
    public static String landingPageUrl = "";
    public static String loginUrl = "";

    public static Map<String, String> landingPages = new HashMap<String, String>();
    public static Map<String, String> webkitBaseURLs = new HashMap<String, String>();
    public static Map<String, String> browserBaseURLs = new HashMap<String, String>();

    private static Tracker gaTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        UAirship.takeOff(this);
    }

    /**
     * Synchronized so that two threads calling at once on first use still create only one tracker.
     * Every later call returns that same instance.
     */
    public static synchronized Tracker getGaTracker() {
        if (gaTracker == null) {
            gaTracker = GoogleAnalytics.getInstance(appContext).getTracker(Constants.GA_PROPERTY_ID);
        }
        return gaTracker;
    }
}
