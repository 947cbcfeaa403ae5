/*
 * Takes over all navigation in a WebView, passing phone, about, email, PDF-download and full-site
 * links to a LoadingListener and loading every other URL itself. onPageFinished records each
 * finished URL in ApplicationEx.currentUrl, and the PDF branch reads that value to tell a first
 * tap from a repeat. A listener must be set through setLoadingListener before events arrive,
 * because every callback is skipped while it is null.
 */
package com.nordetro.utils;

import static com.nordetro.protocol.Constants.ABOUT_URL;
import static com.nordetro.protocol.Constants.EMAILID_URL;
import static com.nordetro.protocol.Constants.GOOGLE_DOCS_LINK;
import static com.nordetro.protocol.Constants.PDF_URL;
import static com.nordetro.protocol.Constants.TEL_URL;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordetro.ApplicationEx;

public class BCBSWebViewClient extends WebViewClient {

    /**
     * Stays null until setLoadingListener is called; with no listener, phone, about, email,
     * download and full-site links do nothing, because the navigation is still consumed.
     */
    private LoadingListener loadingListener;

    /**
     * The checks run in order and the first match wins, so a URL that contains "about.html" and
     * also ends in ".pdf" opens the about dialog. The method always returns true, so the WebView
     * never navigates by itself; the only loads happen through the explicit view.loadUrl calls.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("BCBSWebViewClient-shouldOverrideUrlLoading", "url: " + url);

        if (url.startsWith(TEL_URL)) {
            Log.d("BCBSWebViewClient-shouldOverrideUrlLoading", "this should open the phone app");
            if (getLoadingListener() != null) {
                loadingListener.viewPhone(url);
            }
        } else if (url.contains(ABOUT_URL)) {

            Log.d("BCBSWebViewClient-shouldOverrideUrlLoading", "this should display the about popup");

            if (getLoadingListener() != null) {
                loadingListener.aboutDialog();
            }

        } else if (url.contains(EMAILID_URL)) {
            Log.d("BCBSWebViewClient-shouldOverrideUrlLoading", "this should show the send email " +
                    "popup");
            if (getLoadingListener() != null) {
                loadingListener.sendEmail();
            }
        } else if (url.endsWith(PDF_URL)) {

            // On the first tap the PDF opens in the viewer; once that page finishes, currentUrl
            // equals the viewer prefix plus the PDF URL, so tapping the same link again downloads
            // the file.
            if ((GOOGLE_DOCS_LINK + url).compareTo(ApplicationEx.currentUrl) == 0) {
                Log.d("BCBSWebViewClient-shouldOverrideUrlLoading", "should download the file.");

                if (getLoadingListener() != null) {
                    loadingListener.downloadFile(url);
                }

            } else {
                Log.d("BCBSWebViewClient-shouldOverrideUrlLoading", "should open the pdf in google " +
                        "docs viewer");
                view.loadUrl(GOOGLE_DOCS_LINK + url);
            }

        } else if (ApplicationEx.browserBaseURLs.containsKey(url)) {
            Log.d("BCBSWebViewClient-shouldOverrideUrlLoading", "this should open the full site");
            if (getLoadingListener() != null) {
                loadingListener.openFullSite(url);
            }
        } else {

            // The listener hears of the load before loadUrl is called.
            if (getLoadingListener() != null) {
                getLoadingListener().onLoadStarted(url);
            }

            view.loadUrl(url);
        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Stored before the listener is notified, so onLoadFinished already sees the new current
        // URL.
        ApplicationEx.currentUrl = url;
        if (getLoadingListener() != null) {
            getLoadingListener().onLoadFinished(url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {


        // Only the description reaches the listener; errorCode and failingUrl are just logged.
        Log.d("BCBSWebViewClient-onReceivedError", "exception: " + description);
        Log.d("BCBSWebViewClient-onReceivedError", "failingUrl: " + failingUrl);

        if (getLoadingListener() != null) {
            getLoadingListener().onError(description);
        }
    }

    /**
     * onLoadStarted, onLoadFinished and onError come from page events; the other five come from
     * links caught in shouldOverrideUrlLoading.
     */
    public interface LoadingListener {
        void onLoadStarted(String url);

        void onLoadFinished(String url);

        void onError(String error);

        void openFullSite(String url);

        void downloadFile(String url);

        void viewPhone(String url);

        void aboutDialog();

        void sendEmail();
    }

    public LoadingListener getLoadingListener() {
        return loadingListener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
    }
}
