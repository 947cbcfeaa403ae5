/*
 * Stand-in for the Google Analytics v3 SDK (served by no registry): a plain tracker that logs each hit.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String propertyId;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", propertyId + " " + hit);
    }
}
