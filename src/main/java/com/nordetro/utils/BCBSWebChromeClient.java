/*
 * Turns WebView callbacks into calls on one ProgressListener: load progress is forwarded, alerts
 * carry either a numeric command or a JSON ID-card payload, and one console error triggers a
 * manual back action. Alerts are decoded as an integer first, then as JSON, and only other text
 * reaches default alert handling. Each listener call is skipped while no listener is set.
 */
package com.nordetro.utils;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nordetro.entities.IDCard;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class BCBSWebChromeClient extends WebChromeClient {

    private ProgressListener progressListener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        if (progressListener != null) {
            progressListener.onProgressChanged(newProgress);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {

        boolean toReturn = true;
        try {
            // For example, "1" exits the app and "2" shows the exit popup, while any other integer
            // does nothing but still dismisses the alert.
            int code = Integer.parseInt(message);

            switch (code) {

                case 1:
                    if (progressListener != null) {
                        progressListener.exitApp();
                    }
                    break;

                case 2:
                    if (progressListener != null) {
                        progressListener.displayExitPopup();
                    }
                    break;
            }

            // Cancelling the JsResult resolves the alert without showing a dialog, so the page's
            // script continues.
            result.cancel();
        } catch (NumberFormatException e1) {
            e1.printStackTrace();

            try {

                // A JSONException here skips the Gson parse and falls through to the default
                // alert.
                new JSONObject(message); // just to test if it's a JSON object or normal string

                Gson gson = new Gson();


                IDCard idCard = gson.fromJson(message, IDCard.class);

                // With no listener set, an invalid card takes the else branch, where the null
                // check still blocks the send.
                if (!Util.validateEmailJSON(idCard) && progressListener != null) {

                    progressListener.onSendEmailError();
                    result.cancel();
                } else {

                    Log.d("BCBSWebChromeClient-onJsAlert", "idCard: " + idCard);

                    if (progressListener != null) {
                        progressListener.onSendEmail(idCard);
                    }

                    result.cancel();
                }

            } catch (JSONException e2) {
                e2.printStackTrace();
                // if the message is not JSON, treat it like the default WebChromeClient
                toReturn = super.onJsAlert(view, url, message, result);
            }
        }

        return toReturn;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {
        void onProgressChanged(int progress);

        void displayExitPopup();

        void exitApp();

        void onSendEmail(IDCard idCard);

        void onSendEmailError();

        void manualBack();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        // A page error about this undefined function is treated as a request to go back natively.
        if (consoleMessage.message().contains("fullSpeedAstern is not defined")) {
            if (progressListener != null) {
                progressListener.manualBack();
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

}
