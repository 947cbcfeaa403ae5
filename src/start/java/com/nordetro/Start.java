package com.nordetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.nordetro.protocol.Constants;
import com.nordetro.stubs.ConfigServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: launches the app's launcher activity under Robolectric as Android would (from the
 * manifest, after ApplicationEx), with the configuration stand-in serving stubs/server/config.json,
 * and prints what the screen shows. -Dtaps=Accept,Yes taps those dialog buttons in order.
 * Run with: mvn -q test -Dtest=Start -Dtaps=Accept,Yes
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final List<Runnable> backgroundTasks = new ArrayList<>();

    @Test
    public void start() throws Exception {
        ConfigServer server = new ConfigServer(Paths.get("stubs/server/config.json"));
        Constants.CONFIG_URL = server.url();
        Activity activity = launch(null).get();
        System.out.println(screen(activity));
        for (String label : System.getProperty("taps", "").split(",")) {
            if (!label.trim().isEmpty()) {
                tap(label.trim());
                System.out.println("-- tapped " + label.trim() + "\n" + screen(activity));
            }
        }
        server.stop();
    }

    /** Starts the launcher activity with the extras of the given intent, as a new process would. */
    public static ActivityController<? extends Activity> launch(Intent extras) throws Exception {
        ApplicationEx.isNetworkPresent = true;
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks::add);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        shadowOf((WebView) controller.get().findViewById(R.id.webview)).performSuccessfulPageLoadClientCallbacks();
        settle();
        return controller;
    }

    /** Runs the main looper, and each AsyncTask on a background thread, until nothing is left to run now. */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        while (!backgroundTasks.isEmpty()) {
            Thread background = new Thread(backgroundTasks.remove(0));
            background.start();
            background.join();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The dialog on top, or null. */
    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Taps the button with this label on the dialog on top, as a person would. */
    public static void tap(String label) throws InterruptedException {
        AlertDialog dialog = dialog();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog == null ? null : dialog.getButton(which);
            if (button != null && button.getText().toString().equals(label)) {
                button.performClick();
                settle();
                return;
            }
        }
        throw new IllegalStateException("no button " + label + " on screen:\n" + screen(null));
    }

    /** What the screen shows: the dialog on top, and the WebView. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        AlertDialog dialog = dialog();
        if (dialog != null) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            out.append("Dialog: ").append(shadow.getTitle()).append('\n');
            if (shadow.getView() instanceof WebView) {
                ShadowWebView.LoadData data = shadowOf((WebView) shadow.getView()).getLastLoadData();
                out.append(Uri.decode(data.data).trim()).append('\n');
            } else {
                out.append(shadow.getMessage()).append('\n');
            }
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    out.append("[").append(button.getText()).append("] ");
                }
            }
            out.append('\n');
        }
        if (activity != null) {
            WebView webView = activity.findViewById(R.id.webview);
            out.append(activity.isFinishing() ? "Activity finished\n" : "");
            out.append("WebView ").append(webView.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    .append(", url: ").append(webView.getUrl());
        }
        return out.toString();
    }
}
