/*
 * Stand-in for the Urban Airship push SDK's PushManager (the SDK is served by no registry).
 * It keeps whether push is enabled; pushes reach the app as the broadcasts that
 * com.nordetro.utils.PushReceiver takes.
 */
package com.urbanairship.push;

public class PushManager {

    private static final PushManager instance = new PushManager();
    private final PushPreferences preferences = new PushPreferences();

    public static PushManager shared() {
        return instance;
    }

    public static void enablePush() {
        instance.preferences.pushEnabled = true;
    }

    public static void disablePush() {
        instance.preferences.pushEnabled = false;
    }

    public PushPreferences getPreferences() {
        return preferences;
    }

    public static class PushPreferences {

        private volatile boolean pushEnabled;

        public boolean isPushEnabled() {
            return pushEnabled;
        }
    }
}
