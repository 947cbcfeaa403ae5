/*
 * Stand-in for the Google Analytics v3 SDK (served by no registry): a plain tracker that logs each hit.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {

    private static final GAServiceManager instance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void dispatchLocalHits() {
        Log.d("GoogleAnalytics", "dispatchLocalHits");
    }
}
