/*
 * Hosts the app's web content in a single WebView screen and drives its startup. A first-run
 * handler shows the terms and push-permission dialogs, then starts a background configuration
 * request; its JSON result sets global URLs and cookies before the landing page, or a page chosen
 * by a push, is loaded. Progress callbacks from the web chrome client fade out the splash, reveal
 * the WebView and refresh the header and the back and forward buttons, while failures swap the
 * WebView for error text and a dialog. Push intents are mapped to a page URL or to a JavaScript
 * call that opens a message. Much state is shared through static fields of ApplicationEx and
 * Constants, which this class both reads and writes.
 */
package com.nordetro.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.ApplicationEx;
import com.nordetro.R;
import com.nordetro.entities.Configuration;
import com.nordetro.entities.IDCard;
import com.nordetro.protocol.BCBSTask;
import com.nordetro.protocol.Constants;
import com.nordetro.utils.BCBSAppInterface;
import com.nordetro.utils.BCBSWebChromeClient;
import com.nordetro.utils.BCBSWebViewClient;
import com.nordetro.utils.Util;
import com.nordetro.views.AboutDialogFragment;
import com.nordetro.views.DevAboutDialogFragment;
import com.nordetro.views.EmailWarningDialogFragment;
import com.nordetro.views.ExitAppDialogFragment;
import com.nordetro.views.IDCardEmailErrorDialogFragment;
import com.nordetro.views.NetworkErrorDialogFragment;
import com.nordetro.views.PushNotificationsDialogFragment;
import com.nordetro.views.PushPopupDialogFragment;
import com.nordetro.views.ServerErrorDialogFragment;
import com.nordetro.views.TermsConditionsDialogFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

/**
 * Implements the callback interfaces of the web clients, the dialogs and the config task, so every
 * one of them reports back into this activity and its shared fields.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements
        BCBSWebChromeClient.ProgressListener, BCBSWebViewClient.LoadingListener,
        TermsConditionsDialogFragment.TermsDialogCallback,
        PushNotificationsDialogFragment.PushNotificationsCallback,
        BCBSTask.BCBSTaskListener, PushPopupDialogFragment.PushPopupDialogCallback,
        EmailWarningDialogFragment.EmailWarningDialogCallback,
        ExitAppDialogFragment.ExitAppDialogCallback, ServerErrorDialogFragment.ServerErrorDialogCallback {

    /**
     * Message code handled by homeHandler to start the chain of terms dialog, push dialog and
     * config request.
     */
    private static final int INITIAL_RUN = 0;
    /**
     * Message code handled by loadingHandler; executeConfigRequest posts it after a delay.
     */
    public static final int SHOW_LOADING = 1;

    /**
     * The config request in flight. executeConfigRequest replaces it with a new instance on each
     * call, and loadingHandler checks it to see whether the request is still running.
     */
    private BCBSTask bcbsTask;
    private WebView bcbsWebView;
    private ProgressBar progressBar;
    private ImageView splashImage;
    private SharedPreferences sharedPreferences;
    /**
     * Set true only when the config response is missing, or is not a 200 with data. onResume uses
     * it to choose between requesting the config again and reloading the page.
     */
    private boolean didConfigFail;
    private TextView errorFieldView;
    /**
     * Set by onError so that the 100% progress which follows a failed load does not reveal the
     * WebView over the error text. The end of that progress callback clears it.
     */
    private boolean showError;
    /**
     * Set when a push launch carries a messageUrl. The landing page loads first, and the message
     * is opened through JavaScript once progress reaches 100.
     */
    private boolean showMessageDetails;
    /**
     * Shows the progress bar only if the config request is slow: the message arrives
     * Constants.LOAD_START_TIME after the request starts.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_LOADING:
                    // The bar appears only while the app is running, the splash is still up and
                    // the task is still RUNNING. If the config already answered, or the splash was
                    // hidden by an error, the delayed message does nothing.
                    if (ApplicationEx.appRunning && splashImage != null
                            && splashImage.getVisibility() != View.GONE
                            && bcbsTask != null && bcbsTask.getStatus() == AsyncTask.Status.RUNNING) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Chooses the first-run step: terms if they were never accepted, otherwise the push dialog if
     * it was never answered, otherwise the config request. The accept and enable/disable callbacks
     * then continue the same chain.
     */
    private Handler homeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITIAL_RUN:
                    // Defaults to true, so a fresh install always sees the terms first; accept()
                    // stores false.
                    if (sharedPreferences.getBoolean("initial_run", true)) {
                        TermsConditionsDialogFragment termsConditionsDialogFragment = TermsConditionsDialogFragment.getInstance();
                        termsConditionsDialogFragment.setTermsDialogCallback(MainActivity.this);
                        if (!termsConditionsDialogFragment.isAdded()) {
                            termsConditionsDialogFragment.show(getFragmentManager(), "TermsDialog");
                        }
                    } else if (!sharedPreferences.getBoolean("push_notifications", false)) {
                        showPushNotificationsDialog();
                    } else {
                        // Terms accepted and push answered, so the app goes straight to loading
                        // configuration.
                        executeConfigRequest();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sends the launch analytics event before the window is set up.
        Util.sendAnalytics("UI", "AppLaunch", "firstViewLoaded");

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Must be true before any config request, or loadingHandler never shows the progress bar.
        ApplicationEx.appRunning = true;
        showMessageDetails = false;
        showError = false;

        splashImage = findViewById(R.id.splash_image);
        errorFieldView = findViewById(R.id.server_error_field);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Cleared until a successful config response sets it in result().
        ApplicationEx.baseUrl = "";
        progressBar = findViewById(R.id.progressBar);

        // The preference key is the text of the notifications_title resource, which is a different
        // key from the "push_notifications" flag used for the first-run dialog.
        if (sharedPreferences.getBoolean(getString(R.string.notifications_title), false)) {
            PushManager.enablePush();
        }

        bcbsWebView = findViewById(R.id.webview);
        // Page scripts can reach BCBSAppInterface through a global JavaScript object named
        // Android.
        bcbsWebView.addJavascriptInterface(new BCBSAppInterface(this), "Android");
        CookieSyncManager.createInstance(bcbsWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Each launch starts with no cookies, cache or history; the config result then adds the
        // app's own cookies.
        cookieManager.removeAllCookie();
        bcbsWebView.clearCache(true);
        bcbsWebView.clearHistory();
        WebSettings webSettings = bcbsWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setDomStorageEnabled(true);
        // JavaScript is required, because several methods here call page functions through
        // javascript: URLs.
        webSettings.setJavaScriptEnabled(true);

        BCBSWebViewClient bcbsWebViewClient = new BCBSWebViewClient();
        bcbsWebViewClient.setLoadingListener(this);
        bcbsWebView.setWebViewClient(bcbsWebViewClient);

        BCBSWebChromeClient bcbsWebChromeClient = new BCBSWebChromeClient();
        bcbsWebChromeClient.setProgressListener(this);
        bcbsWebView.setWebChromeClient(bcbsWebChromeClient);

        // Sent through the handler instead of called directly, so the dialogs are shown after
        // onCreate returns and the current main-thread work has finished.
        Message msg = new Message();
        msg.what = INITIAL_RUN;
        homeHandler.sendMessage(msg);

        BCBSViewClickListener bcbsViewClickListener = new BCBSViewClickListener();
        findViewById(R.id.backButton).setOnClickListener(bcbsViewClickListener);
        findViewById(R.id.forwardButton).setOnClickListener(bcbsViewClickListener);

        // The developer-info view only gets a click listener when this build flag is on.
        if (Constants.ENABLE_DEV_DIALOG) {
            findViewById(R.id.dev_about_view).setOnClickListener(bcbsViewClickListener);
        }
    }

    /**
     * Routes clicks from the back, forward and developer-info views.
     */
    class BCBSViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backButton:
                    if (bcbsWebView.canGoBack()) {
                        // currentUrl is reset before history navigation, as it is in
                        // onBackPressed.
                        ApplicationEx.currentUrl = "";
                        bcbsWebView.goBack();
                    }
                    Util.sendAnalytics("UI", "backButtonPress", "previousScreen");
                    break;
                case R.id.forwardButton:
                    if (bcbsWebView.canGoForward()) {
                        ApplicationEx.currentUrl = "";
                        bcbsWebView.goForward();
                    }
                    Util.sendAnalytics("UI", "forwardButtonPress", "nextScreen");
                    break;
                case R.id.dev_about_view:
                    DevAboutDialogFragment devAboutDialogFragment = DevAboutDialogFragment.getInstance();
                    if (!devAboutDialogFragment.isAdded()) {
                        devAboutDialogFragment.show(MainActivity.this.getFragmentManager(), "DevAboutDialog");
                    }
                    break;
            }
        }
    }

    /**
     * Chooses the first page after config loads. A plain launch loads landingPageUrl. A push
     * launch takes pushUrl and remaps it. "#claims" becomes loginUrl plus the cookie
     * menuBarItem=claims. "page#abc" becomes landingPageUrl + "#abc" if "#abc" is a key of
     * landingPages, and landingPageUrl + "#pageMessageList" if it is not.
     */
    private void loadURL() {
        String urlToLoad = ApplicationEx.landingPageUrl;
        Intent i = getIntent();
        String currUrl;
        // hasExtra is checked first, so a missing flag and a false flag both take the plain path.
        if (i.hasExtra("isFromPush") && i.getBooleanExtra("isFromPush", false)) {
            currUrl = i.hasExtra("pushUrl") ? i.getStringExtra("pushUrl") : "";
            String menuBarItem;
            if (!TextUtils.isEmpty(currUrl) && currUrl.contains("#")) {
                if (currUrl.startsWith("#")) {
                    menuBarItem = currUrl.replaceAll("#", "").trim();
                    currUrl = ApplicationEx.loginUrl;
                    setCookie(Constants.COOKIE_URL, "menuBarItem=" + menuBarItem);
                } else {
                    // With limit -1, "a#b#c" splits into a, b and c, and only the part after the
                    // first '#' is kept, giving "#b".
                    String hashtag = "#" + currUrl.split("#", -1)[1];
                    if (!ApplicationEx.landingPages.containsKey(hashtag)) {
                        hashtag = "#pageMessageList";
                    }
                    currUrl = ApplicationEx.landingPageUrl + hashtag;
                }
            }
            // An empty pushUrl, or anything Util.isUrl rejects, falls back to the message list.
            if (!Util.isUrl(currUrl)) {
                currUrl = ApplicationEx.landingPageUrl + "#pageMessageList";
            }
            urlToLoad = currUrl;
            // When a messageUrl is present, only the landing page is loaded. onProgressChanged
            // opens the message once that page finishes.
            if (i.hasExtra("messageUrl")) {
                if (bcbsWebView != null) {
                    loadUrlInWebView(ApplicationEx.landingPageUrl);
                    showMessageDetails = true;
                    return;
                }
            }
        }
        Log.d("MainActivity-loadURL", "urlToLoad: " + urlToLoad);
        loadUrlInWebView(urlToLoad);
    }

    /**
     * On a push-started screen, Back returns to the message list or the landing page. Otherwise it
     * evaluates the page function fullSpeedAstern inside alert().
     */
    @Override
    public void onBackPressed() {
        ApplicationEx.currentUrl = "";
        if (getIntent().hasExtra("isFromPush") && getIntent().getBooleanExtra("isFromPush", false)
                && bcbsWebView != null) {
            fromMessageToLanding();
        } else {
            bcbsWebView.loadUrl("javascript:alert(fullSpeedAstern())");
        }
    }

    /**
     * From a message detail page, goes to the message list; from any other page, goes to the
     * landing page. Nothing happens while the WebView has no URL.
     */
    private void fromMessageToLanding() {
        if (bcbsWebView != null && bcbsWebView.getUrl() != null) {
            if (bcbsWebView.getUrl().contains("#pageMessagesDetails")) {
                loadUrlInWebView(ApplicationEx.landingPageUrl + "#pageMessageList");
            } else {
                loadUrlInWebView(ApplicationEx.landingPageUrl);
            }
        }
    }

    /**
     * Escapes a value for use inside a double-quoted JavaScript string literal.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the escapes added later are not doubled again. For
        // example, a"b becomes a\"b. U+2028 and U+2029 are escaped because they end a line inside
        // a JavaScript string.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Called with page-load progress from 0 to 100. Above 50, the header and navigation buttons
     * are refreshed. At 100, pending push work runs, the bar hides and the WebView is revealed on
     * first display.
     */
    @Override
    public void onProgressChanged(int progress) {
        // Resetting to 0 and then incrementing sets the bar to exactly progress, even if it was
        // already higher.
        progressBar.setProgress(0);
        progressBar.incrementProgressBy(progress);
        if (progress < 100 && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (progress > 50 && progress <= 100) {
            updateWebViewComponents();
        }
        progressBar.setProgress(progress);
        if (progress == 100) {
            if (getIntent().hasExtra("isFromPush") && getIntent().getBooleanExtra("isFromPush", false)) {
                // Consumes the pending message: the flag and extra are cleared, so a later load of
                // the landing page does not open the message again.
                if (showMessageDetails && getIntent().hasExtra("messageUrl") && bcbsWebView != null) {
                    String messageUrl = getIntent().getStringExtra("messageUrl");
                    bcbsWebView.loadUrl("javascript:goToMessageDetails(\"" + escapeJsString(messageUrl) + "\");");
                    showMessageDetails = false;
                    getIntent().removeExtra("messageUrl");
                }
            }

            if (getIntent().hasExtra("isFromPush") && getIntent().getBooleanExtra("isFromPush", false)) {
                // Once the landing page is reached, the push extras are removed and history is
                // cleared, so Back no longer steps through the pushed pages.
                if (ApplicationEx.landingPageUrl.equals(bcbsWebView.getUrl())) {
                    bcbsWebView.clearHistory();
                    getIntent().removeExtra("isFromPush");
                    getIntent().removeExtra("pushUrl");
                }
            }

            progressBar.setVisibility(View.GONE);
            // The WebView stays hidden while an error is shown. Only the first successful load
            // removes the splash or the error text.
            if (bcbsWebView.getVisibility() == View.GONE && !showError) {
                if (splashImage.getVisibility() != View.GONE) {
                    hideSplash();
                }
                if (errorFieldView.getVisibility() != View.GONE) {
                    hideErrorField();
                }
                bcbsWebView.setVisibility(View.VISIBLE);
            }
            // Cleared on every completed load, so a later success after an error can reveal the
            // WebView.
            showError = false;
        }
    }

    @Override
    public void onLoadStarted(String url) {

    }

    @Override
    public void onLoadFinished(String url) {

    }

    /**
     * Called by the WebViewClient on a load failure. It marks the network absent so that onResume
     * retries, then shows the network error.
     */
    @Override
    public void onError(String msg) {
        if (splashImage.getVisibility() != View.GONE) {
            hideSplash();
        }
        ApplicationEx.isNetworkPresent = false;
        showError = true;
        showServerOfflineError(R.string.network_error_body);
    }

    @Override
    public void viewPhone(String phoneNumberUrl) {
        // Hands the tel-style URL from the page to whatever activity handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phoneNumberUrl));
        startActivity(intent);
    }

    @Override
    public void aboutDialog() {
        Util.sendAnalytics("UI", "aboutLinkTapped", "AboutPopUp");
        AboutDialogFragment aboutDialogFragment = AboutDialogFragment.getInstance();
        if(!aboutDialogFragment.isAdded()){
            aboutDialogFragment.show(getFragmentManager(), "AboutDialog");
        }
    }

    /**
     * The push dialog is shown before initial_run is stored as false.
     */
    @Override
    public void accept() {
        Util.sendAnalytics("UI", "acceptButtonPress", "TermsAndConditionsAccepted");
        showPushNotificationsDialog();
        // commit() writes synchronously, so the flag is on disk before the next launch reads it.
        sharedPreferences.edit().putBoolean("initial_run", false).commit();
    }

    private void showPushNotificationsDialog() {
        PushNotificationsDialogFragment pushNotificationsDialogFragment = PushNotificationsDialogFragment.getInstance();
        pushNotificationsDialogFragment.setPushNotificationsCallback(this);
        if (!pushNotificationsDialogFragment.isAdded()) {
            pushNotificationsDialogFragment.show(getFragmentManager(), "PushDialog");
        }
    }

    @Override
    public void reject() {
        Util.sendAnalytics("UI", "rejectButtonPress", "TermsAndConditionsRejected");
        finish();
    }

    /**
     * Hides the WebView and the progress bar, and shows errorID as text. Only the server-offline
     * message gets a dialog with a callback, and its OK exits the app. Exceptions raised while
     * showing the UI are logged and swallowed.
     */
    private void showServerOfflineError(int errorID) {
        try {
            errorFieldView.setText(errorID);
            errorFieldView.setVisibility(View.VISIBLE);
            bcbsWebView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            switch (errorID) {
                case R.string.server_offline_body:
                    ServerErrorDialogFragment serverErrorDialogFragment = ServerErrorDialogFragment.getInstance();
                    serverErrorDialogFragment.setServerErrorDialogCallback(this);
                    if (!serverErrorDialogFragment.isAdded()) {
                        serverErrorDialogFragment.show(getFragmentManager(), "ServerError");
                    }
                    break;
                case R.string.network_error_body:
                    NetworkErrorDialogFragment networkErrorDialogFragment = NetworkErrorDialogFragment.getInstance();
                    if (!networkErrorDialogFragment.isAdded()) {
                        networkErrorDialogFragment.show(getFragmentManager(), "NetworkError");
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openFullSite(String landingPageUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingPageUrl));
        startActivity(browserIntent);
    }

    @Override
    public void enable() {
        // The flag is stored true whichever button is chosen, so the dialog is not shown again.
        // The actual choice goes to Util.modifyPushNotifications.
        sharedPreferences.edit().putBoolean("push_notifications", true).commit();
        Util.modifyPushNotifications(this, true);
        executeConfigRequest();
    }

    @Override
    public void disable() {
        // As in enable(), true here records that the dialog was answered, not that pushes are on.
        sharedPreferences.edit().putBoolean("push_notifications", true).commit();
        Util.modifyPushNotifications(this, false);
        executeConfigRequest();
    }

    /**
     * Handles the configuration response. A 200 with valid JSON and a non-Offline status sets the
     * global URLs and cookies, then loads the first page. Malformed, invalid or Offline configs
     * show the server-offline error. A missing, empty or non-200 response shows the network error
     * and sets didConfigFail.
     */
    @Override
    public void result(BCBSTask.RESTResponse restResponse) {
        String json;
        int responseCode;
        if (restResponse != null && !TextUtils.isEmpty(restResponse.getData())) {
            responseCode = restResponse.getCode();
            json = restResponse.getData();
            Log.d("MainActivity-result", "json: " + json);
            // Bad JSON, an invalid config or Offline all leave didConfigFail false, because it is
            // cleared here before parsing.
            if (responseCode == 200 && !json.equals("")) {
                didConfigFail = false;
                Gson gson = new Gson();
                Configuration configuration;
                try {
                    configuration = gson.fromJson(json, Configuration.class);
                } catch (JsonSyntaxException e) {
                    Log.d("MainActivity-result", "json error in config!");
                    if (splashImage.getVisibility() != View.GONE) {
                        hideSplash();
                    }
                    showServerOfflineError(R.string.server_offline_body);
                    return;
                }
                if (Util.validateConfiguration(configuration)) {
                    // Matches the status case-insensitively, so "OFFLINE" and "offline" both
                    // count.
                    if ("Offline".equalsIgnoreCase(configuration.getStatus())) {
                        if (splashImage.getVisibility() != View.GONE) {
                            hideSplash();
                        }
                        showServerOfflineError(R.string.server_offline_body);
                    } else {
                        // These lists fill the shared URL tables that other code uses;
                        // landingPages, for example, is read by loadURL and onNewIntent.
                        Util.parseOffSiteBaseURLs(configuration.getWebkitbaseURLs());
                        Util.parseBrowserBaseURLs(configuration.getBrowserbaseURLs());
                        Util.parselandingPageURLs(configuration.getLandingpages());
                        String onsiteBaseUrl = configuration.getMobilesitebaseURL();
                        // COOKIE_URL must be set before the cookies below and before loadURL,
                        // which may add the menuBarItem cookie to it.
                        Constants.COOKIE_URL = onsiteBaseUrl;
                        // Both cookies are set before the first page request, so the server sees
                        // them on that request.
                        setCookie(Constants.COOKIE_URL, "Locked-to=Native-app");
                        setCookie(Constants.COOKIE_URL, "Hybrid-app=Android " + getString(R.string.app_version));
                        ApplicationEx.baseUrl = TextUtils.isEmpty(onsiteBaseUrl) ? Constants.COOKIE_URL : onsiteBaseUrl;
                        ApplicationEx.landingPageUrl = configuration.getLandingpageURL();
                        ApplicationEx.loginUrl = configuration.getLoginpageURL();
                        Constants.LANDING_URL = ApplicationEx.landingPageUrl;
                        Constants.ONSITEBASEURL = onsiteBaseUrl;
                        Log.d("MainActivity-result", "landing url: " + ApplicationEx.landingPageUrl);
                        // Runs only after landingPageUrl and loginUrl are assigned, because
                        // loadURL builds its URLs from them.
                        loadURL();
                    }
                } else {
                    if (splashImage.getVisibility() != View.GONE) {
                        hideSplash();
                    }
                    showServerOfflineError(R.string.server_offline_body);
                }
            } else {
                if (splashImage.getVisibility() != View.GONE) {
                    hideSplash();
                }
                didConfigFail = true;
                showServerOfflineError(R.string.network_error_body);
            }
        } else {
            if (splashImage.getVisibility() != View.GONE) {
                hideSplash();
            }
            // Both the missing-response path and onError mark the network absent; the next
            // onResume then requests the config again because didConfigFail is true.
            didConfigFail = true;
            ApplicationEx.isNetworkPresent = false;
            showServerOfflineError(R.string.network_error_body);
        }
    }

    private void loadUrlInWebView(String url) {
        bcbsWebView.loadUrl(url);
    }

    /**
     * Starts a fresh config request and schedules the delayed progress-bar check. A new BCBSTask
     * is created each time because an AsyncTask instance can run only once.
     */
    private void executeConfigRequest() {
        didConfigFail = false;
        Message msg = new Message();
        msg.what = SHOW_LOADING;
        loadingHandler.sendMessageDelayed(msg, Constants.LOAD_START_TIME);

        // The listener is set before execute(), so result() receives the response.
        bcbsTask = new BCBSTask();
        bcbsTask.setTaskListener(this);
        if (bcbsTask.getStatus() != AsyncTask.Status.RUNNING) {
            bcbsTask.execute();
        }
    }

    /**
     * Plays a one-second fade while setting the view GONE at once; the attached animation still
     * runs on the next draw.
     */
    private void hideSplash() {
        Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000L);
        splashImage.setAnimation(fadeOut);
        splashImage.setVisibility(View.GONE);
    }

    private void hideErrorField() {
        Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000L);
        errorFieldView.setAnimation(fadeOut);
        errorFieldView.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UAirship.shared().getAnalytics().activityStarted(this);
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationEx.isAppInForeground = false;
    }

    /**
     * If the network was marked absent, either the config is requested again or the page is
     * reloaded, depending on didConfigFail. The flag is then set back to present, and the page's
     * appForeGroundTimerCheck function is called.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ApplicationEx.isAppInForeground = true;
        if (!ApplicationEx.isNetworkPresent) {
            // The error text switches to the loading message while the retry runs.
            errorFieldView.setText(R.string.loading);
            if (didConfigFail) {
                executeConfigRequest();
            } else {
                bcbsWebView.reload();
            }
        }
        // Reset unconditionally, so a retry happens only once per failure unless onError or result
        // marks the network absent again.
        ApplicationEx.isNetworkPresent = true;
        if (bcbsWebView != null) {
            bcbsWebView.loadUrl("javascript:appForeGroundTimerCheck()");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        UAirship.shared().getAnalytics().activityStopped(this);
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Pages whose URL does not contain baseUrl get a header bar, titled by
     * Util.checkAndReturnCustomHeader or by the page title. Pages on the base site hide the bar
     * and clear its text.
     */
    private void updateWebViewComponents() {
        String url = bcbsWebView.getUrl();
        if (bcbsWebView != null && !TextUtils.isEmpty(url)) {
            View urlContainer = findViewById(R.id.urlContainer);
            // The header is also hidden while an error is shown.
            if (!url.contains(ApplicationEx.baseUrl) && !showError) {
                TextView header = urlContainer.findViewById(R.id.urlField);
                String newTitle = Util.checkAndReturnCustomHeader(url);
                header.setText(TextUtils.isEmpty(newTitle) ? bcbsWebView.getTitle() : newTitle);
                urlContainer.setVisibility(View.VISIBLE);
            } else {
                urlContainer.setVisibility(View.GONE);
                ((TextView) urlContainer.findViewById(R.id.urlField)).setText("");
            }
            verifyNavigationControls();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' layout space, so the header does not shift
     * when they appear.
     */
    private void verifyNavigationControls() {
        if (bcbsWebView.canGoBack()) {
            findViewById(R.id.backButton).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.backButton).setVisibility(View.INVISIBLE);
        }
        if (bcbsWebView.canGoForward()) {
            findViewById(R.id.forwardButton).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.forwardButton).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores one cookie for cookieUrl and syncs it to persistent storage, so the WebView's next
     * request carries it.
     */
    private void setCookie(String cookieUrl, String value) {
        // createInstance is given the application context, which is valid even when called from a
        // callback.
        CookieSyncManager.createInstance(ApplicationEx.appContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(cookieUrl, value);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void downloadFile(String url) {
        Util.downloadFile(this, url);
        Toast.makeText(this, R.string.downloading_file, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles a push that arrives while this activity already exists, using the same hash
     * remapping as loadURL. It shows a popup whose yes() then loads the page, or, without a popup,
     * opens the message through JavaScript or loads the URL directly. Nothing happens while the
     * network is marked absent.
     */
    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        String url;
        if (ApplicationEx.isNetworkPresent) {
            if (i.hasExtra("isFromPush") && i.getBooleanExtra("isFromPush", false)) {
                url = i.hasExtra("pushUrl") ? i.getStringExtra("pushUrl") : "";
                String menuBarItem;
                if (!TextUtils.isEmpty(url) && url.contains("#")) {
                    if (url.startsWith("#")) {
                        menuBarItem = url.replaceAll("#", "").trim();
                        url = ApplicationEx.loginUrl;
                        setCookie(Constants.COOKIE_URL, "menuBarItem=" + menuBarItem);
                    } else {
                        String hashtag = "#" + url.split("#", -1)[1];
                        if (!ApplicationEx.landingPages.containsKey(hashtag)) {
                            hashtag = "#pageMessageList";
                        }
                        url = ApplicationEx.landingPageUrl + hashtag;
                    }
                }
                Log.d("MainActivity-onNewIntent", "pushUrl : " + url);
                // Falls back to the message_received text when the push has no message.
                String message = i.hasExtra("pushMessage") ? i.getStringExtra("pushMessage") : getString(R.string.message_received);
                boolean showPopup = false;
                if (i.hasExtra("showPopup")) {
                    showPopup = i.getBooleanExtra("showPopup", false);
                }
                // The popup keeps the remapped URL and the whole intent; yes() hands both back.
                if (showPopup) {
                    boolean messageDetailPresent = false;
                    if (i.hasExtra("messageUrl")) {
                        messageDetailPresent = true;
                    }
                    PushPopupDialogFragment pushPopupDialogFragment = new PushPopupDialogFragment();
                    pushPopupDialogFragment.setMessage(message);
                    pushPopupDialogFragment.setMessageDetail(messageDetailPresent);
                    pushPopupDialogFragment.setUrl(url);
                    pushPopupDialogFragment.setIntent(i);
                    pushPopupDialogFragment.setPushPopupDialogCallback(this);
                    if (!pushPopupDialogFragment.isAdded()) {
                        pushPopupDialogFragment.show(getFragmentManager(), "PushPopupDialog");
                    }
                } else {
                    // The message is opened in the page that is already loaded, without
                    // navigating.
                    if (i.hasExtra("messageUrl")) {
                        if (bcbsWebView != null) {
                            String messageUrl = i.getStringExtra("messageUrl");
                            bcbsWebView.loadUrl("javascript:goToMessageDetails(\"" + escapeJsString(messageUrl) + "\");");
                            i.removeExtra("messageUrl");
                        }
                    } else {
                        // As in loadURL, an unusable URL falls back to the message list.
                        if (!Util.isUrl(url)) {
                            url = ApplicationEx.landingPageUrl + "#pageMessageList";
                        }
                        Log.d("MainActivity-onNewIntent", "push: " + url);
                        loadUrlInWebView(url);
                    }
                }
            }
        }
    }

    /**
     * Copies the pushed URL and all extras of the push intent onto the activity's own intent, so
     * loadURL treats them as a push launch. loadURL then remaps pushUrl again.
     */
    @Override
    public void yes(String url, Intent intent) {
        Util.sendAnalytics("UI", "pushNotificationsMessageViewed", "pushNotificationsMessageViewed");
        getIntent().putExtra("pushUrl", url);
        getIntent().putExtras(intent);
        loadURL();
    }

    @Override
    public void no() {
        Util.sendAnalytics("UI", "pushNotificationsMessageDismissed", "pushNotificationsMessageDismissed");
    }

    @Override
    public void sendEmail() {
        Util.sendAnalytics("UI", "emailButtonTapped", "emailButtonTapped");
        EmailWarningDialogFragment emailWarningDialogFragment = EmailWarningDialogFragment.getInstance();
        emailWarningDialogFragment.setEmailWarningDialogCallback(this);
        if (!emailWarningDialogFragment.isAdded()) {
            emailWarningDialogFragment.show(getFragmentManager(), "EmailWarningDialog");
        }
    }

    @Override
    public void onSendEmail(IDCard idCard) {
        Util.sendIdCardEmail(this, idCard);
    }

    /**
     * Calls the page's returnIdCardPdfJson function, with its result passed to alert().
     */
    @Override
    public void emailDialogWarningContinue() {
        bcbsWebView.loadUrl("javascript:alert(returnIdCardPdfJson())");
        Util.sendAnalytics("UI", "acceptButtonTapped", "acceptButtonTapped");
    }

    @Override
    public void emailDialogWarningCancel() {
        Util.sendAnalytics("UI", "cancelButtonTapped", "cancelButtonTapped");
    }

    @Override
    public void onSendEmailError() {
        IDCardEmailErrorDialogFragment idCardEmailErrorDialogFragment = IDCardEmailErrorDialogFragment.getInstance();
        if (!idCardEmailErrorDialogFragment.isAdded()) {
            idCardEmailErrorDialogFragment.show(getFragmentManager(), "IDCardEmailErrorDialogFragment");
        }
    }

    /**
     * Clearing appRunning stops loadingHandler from showing the progress bar after the activity
     * finishes.
     */
    @Override
    public void exitApp() {
        ApplicationEx.appRunning = false;
        finish();
    }

    @Override
    public void displayExitPopup() {
        ExitAppDialogFragment exitAppDialogFragment = ExitAppDialogFragment.getInstance();
        exitAppDialogFragment.setExitAppDialogCallback(this);
        if (!exitAppDialogFragment.isAdded()) {
            exitAppDialogFragment.show(getFragmentManager(), "ExitAppDialog");
        }
    }

    @Override
    public void exitAppContinue() {
        exitApp();
    }

    /**
     * Steps back in WebView history. At the first page it calls the superclass onBackPressed, not
     * this class's override, so the activity closes normally.
     */
    @Override
    public void manualBack() {
        if (bcbsWebView != null && bcbsWebView.canGoBack()) {
            Log.d("MainActivity-onBackPressed", "going back in webview");
            bcbsWebView.goBack();
        } else {
            Log.d("MainActivity-onBackPressed", "last page in stack");
            ApplicationEx.appRunning = false;
            super.onBackPressed();
        }
    }

    /**
     * The server-offline dialog's OK closes the app, because the app cannot run without its
     * configuration.
     */
    @Override
    public void serverErrorDialogOK() {
        exitApp();
    }

}
