/*
 * Stand-in for the Google Analytics v3 SDK (served by no registry): a plain tracker that logs each hit.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        // Plain keys here; the SDK's keys are &-prefixed.
        builder.map.put("hitType", "event");
        builder.map.put("eventCategory", category);
        builder.map.put("eventAction", action);
        builder.map.put("eventLabel", label);
        if (value != null) {
            builder.map.put("eventValue", value.toString());
        }
        return builder;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(map);
    }
}
