/*
 * Bridges page JavaScript to Util, so the page can switch push notifications on or off and read
 * their current state.
 */
package com.nordetro.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class BCBSAppInterface {

    Context context;


    /**
     * Instantiate the interface and set the context
     */
    public BCBSAppInterface(Context c) {
        context = c;
    }

    @JavascriptInterface
    public void toggleNotifications(boolean value) {
        // Uses the context given to the constructor.
        Util.modifyPushNotifications(context, value);
    }

    @JavascriptInterface
    public boolean checkNotifications() {
        return Util.checkPushNotifications();
    }

}
