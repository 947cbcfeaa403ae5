/*
 * Base for the app's Robolectric tests. Before each test it copies the stub configuration to a
 * temporary file, serves that file through ConfigServer, points Constants.CONFIG_URL at the server
 * and disables push. Subclasses then call launch, which destroys any earlier activity before
 * Start.launch builds a fresh one, and keeps the activity and its WebView in fields. After each
 * test the activity is torn down and the server is stopped. The remaining helpers read the default
 * preferences, the next started activity intent, the WebView's last loaded URL and the title of
 * the dialog on top.
 */
package com.nordetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.nordetro.protocol.Constants;
import com.nordetro.stubs.ConfigServer;
import com.urbanairship.push.PushManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as Start does, with the configuration stand-in serving a copy of stubs/server/config.json. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The landing page the stub configuration names; ConfigurationTest checks that
     * ApplicationEx.landingPageUrl matches it.
     */
    protected static final String LANDING = "https://m.member.example/home/landing.html";

    protected Path config;
    protected ConfigServer server;
    protected ActivityController<? extends Activity> controller;
    protected Activity activity;
    protected WebView webView;

    @Before
    public void serve() throws Exception {
        // The temporary copy lets a test rewrite the served configuration without touching the
        // stub file. REPLACE_EXISTING is needed because createTempFile has already created the
        // file, and a plain copy onto it would fail.
        config = Files.createTempFile("config", ".json");
        Files.copy(Paths.get("stubs/server/config.json"), config, StandardCopyOption.REPLACE_EXISTING);
        server = new ConfigServer(config);
        // Must be set before any launch, because the launched activity fetches its configuration
        // from this URL.
        Constants.CONFIG_URL = server.url();
        PushManager.disablePush();
    }

    @After
    public void close() throws Exception {
        closeActivity();
        server.stop();
    }

    protected void launch(Intent extras) throws Exception {
        // Closing first lets one test method launch several times, as the loops in
        // ConfigurationTest and FirstRunTest do.
        closeActivity();
        controller = Start.launch(extras);
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    protected void closeActivity() throws Exception {
        if (controller != null) {
            // Teardown runs through the full lifecycle, and settle then drains whatever it queued.
            // Nulling the controller makes a second call, or close() after it, do nothing.
            controller.pause().stop().destroy();
            Start.settle();
            controller = null;
        }
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A member who has accepted the terms and answered the push question. */
    protected static void returningUser() {
        // commit writes the values synchronously, so they are stored before launch reads them;
        // initial_run false skips the terms and push_notifications true skips the push question.
        prefs().edit().putBoolean("initial_run", false).putBoolean("push_notifications", true).commit();
    }

    /**
     * Each call takes one intent off the shadow application's queue, or returns null when the
     * queue is empty.
     */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    protected static String dialogTitle() {
        // Returns null when no AlertDialog is showing, otherwise the title as a String.
        return Start.dialog() == null ? null : String.valueOf(shadowOf(Start.dialog()).getTitle());
    }
}
