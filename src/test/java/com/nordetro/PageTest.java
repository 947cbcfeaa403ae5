/*
 * Drives the page's features by calling the WebView's own WebViewClient and WebChromeClient as the
 * WebView would. It covers links that start intents, PDF preview then download, info dialogs, load
 * errors, the header and back/forward buttons, JavaScript alerts that exit or e-mail an ID card,
 * the dev about dialog and the JavaScript bridge. Every launch is as a returning user, so no
 * first-run dialog gets in the way. Each call that can queue work is followed by Start.settle, so
 * results are checked only after the looper and background tasks have run.
 */
package com.nordetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.nordetro.protocol.Constants;
import com.nordetro.utils.BCBSAppInterface;
import com.urbanairship.push.PushManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The page's links, progress, navigation, alerts and bridge, driven through the WebView's own clients. */
public class PageTest extends AppTest {

    /**
     * Lies under the "Find a Doctor" base URL from the configuration's webkitBaseURLs.
     */
    private static final String DOCTORS = "https://doctors.provider.example/search";

    private WebViewClient pageClient;
    private WebChromeClient chromeClient;

    @Override
    protected void launch(Intent extras) throws Exception {
        returningUser();
        super.launch(extras);
        // The clients are read after super.launch because each launch builds a new activity and
        // WebView with clients of their own.
        pageClient = shadowOf(webView).getWebViewClient();
        chromeClient = shadowOf(webView).getWebChromeClient();
    }

    private void link(String url) throws Exception {
        // The boolean result is ignored; the tests check effects instead, such as started intents,
        // loaded URLs and dialogs.
        pageClient.shouldOverrideUrlLoading(webView, url);
        Start.settle();
    }

    private void alert(String message) throws Exception {
        // The JsResult listener does nothing, because the tests never confirm or cancel the alert.
        chromeClient.onJsAlert(webView, LANDING, message, new JsResult(result -> { }));
        Start.settle();
    }

    private static String row(View dialogView, int rowId, int textId) {
        // Finds the row first and then the text inside it, because the title and value ids repeat
        // in every row.
        return ((TextView) dialogView.findViewById(rowId).findViewById(textId)).getText().toString();
    }

    /** The WebView has been through these pages, the last one showing now. */
    private void visit(String... pages) {
        for (String page : pages) {
            // Each pushed entry becomes the current page, so the last argument is what the WebView
            // shows.
            shadowOf(webView).pushEntryToHistory(page);
        }
        // Progress 100 is the point at which the app updates the header and the back and forward
        // buttons.
        chromeClient.onProgressChanged(webView, 100);
    }

    @Test
    public void linksOpenTheirHandlers() throws Exception {
        launch(null);
        // A tel: link is handed to the system as ACTION_VIEW with the same URI.
        link("tel:18005551234");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:18005551234"), dial.getData());

        // The full-site URL is a browserBaseURLs entry, so it opens outside the app.
        link("https://www.member.example/");
        assertEquals(Uri.parse("https://www.member.example/"), nextStarted().getData());

        String pdf = "https://m.member.example/docs/benefits.pdf";
        // The first tap on a PDF loads it through the Google Docs prefix. A second tap on the same
        // link queues a DownloadManager request for the original URL and shows a toast.
        link(pdf);
        assertEquals(Constants.GOOGLE_DOCS_LINK + pdf, lastLoaded());
        link(pdf);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(pdf), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        assertEquals("Downloading file…", ShadowToast.getTextOfLatestToast());

        // A webkitBaseURLs link stays inside the WebView.
        link(DOCTORS);
        assertEquals(DOCTORS, lastLoaded());
    }

    @Test
    public void linksShowTheirDialogs() throws Exception {
        launch(null);
        // about.html opens the about dialog instead of loading the page.
        link("https://m.member.example/about.html");
        View about = shadowOf(Start.dialog()).getView();
        assertEquals("App version 1.0", row(about, R.id.app_version_row, R.id.title));
        assertEquals(Build.VERSION.RELEASE, row(about, R.id.android_version_row, R.id.value));
        Start.tap("OK");

        // After Continue on the emailId.html dialog, the app asks the page for the ID card JSON,
        // which comes back through an alert.
        link("https://m.member.example/emailId.html");
        Start.tap("Continue");
        assertEquals("javascript:alert(returnIdCardPdfJson())", lastLoaded());

        // A host lookup failure reported by the WebView shows the same Network Error dialog as a
        // failed configuration fetch.
        pageClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup failed", DOCTORS);
        Start.settle();
        assertEquals("Network Error", dialogTitle());
    }

    @Test
    public void progressShowsThePageHeaderAndNavigation() throws Exception {
        launch(null);
        // Once the launch has settled, the splash is gone and the WebView is shown, but the header
        // stays hidden on the landing page.
        assertEquals(View.GONE, activity.findViewById(R.id.splash_image).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        View header = activity.findViewById(R.id.urlContainer);
        assertEquals(View.GONE, header.getVisibility());

        // On a webkitBaseURLs page the header shows that entry's title. Back is visible, while
        // forward is INVISIBLE rather than GONE, because nothing lies ahead in the history.
        visit(LANDING, DOCTORS);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Find a Doctor", ((TextView) activity.findViewById(R.id.urlField)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.forwardButton).getVisibility());

        // Going back does nothing until progress reaches 100. After that the header hides again on
        // the landing page, and forward appears now that there is a page ahead.
        webView.goBack();
        chromeClient.onProgressChanged(webView, 100);
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forwardButton).getVisibility());
    }

    @Test
    public void backAndForward() throws Exception {
        launch(null);
        visit(LANDING, DOCTORS);
        activity.findViewById(R.id.backButton).performClick();
        assertEquals(LANDING, webView.getUrl());
        activity.findViewById(R.id.forwardButton).performClick();
        assertEquals(DOCTORS, webView.getUrl());

        // Hardware back first asks the page through the fullSpeedAstern function. The page
        // reporting that function as undefined makes the app go back in the WebView itself. With
        // no history left, the same error finishes the activity.
        activity.onBackPressed();
        assertEquals("javascript:alert(fullSpeedAstern())", lastLoaded());
        ConsoleMessage undefined = new ConsoleMessage("ReferenceError: fullSpeedAstern is not defined", DOCTORS, 1, ConsoleMessage.MessageLevel.ERROR);
        chromeClient.onConsoleMessage(undefined);
        assertEquals(LANDING, webView.getUrl());
        assertFalse(activity.isFinishing());

        chromeClient.onConsoleMessage(undefined);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertsExitOrEmailTheIdCard() throws Exception {
        launch(null);
        // Alert "2" shows a dialog whose Exit button finishes the activity, while alert "1"
        // finishes it at once.
        alert("2");
        Start.tap("Exit");
        assertTrue(activity.isFinishing());

        launch(null);
        alert("1");
        assertTrue(activity.isFinishing());

        launch(null);
        // An alert carrying JSON with front and back base64 PDFs starts an intent that wraps a
        // send intent in EXTRA_INTENT. That send intent carries the subject and body, and attaches
        // one merged file named after filename with two pages, one per side.
        alert(idCard(pdf("front"), "idcard.pdf"));
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My ID card", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Attached.", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri merged = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("idcard.pdf", merged.getLastPathSegment());
        assertEquals(2, new PdfReader(merged.getPath()).getNumberOfPages());
        File folder = new File(merged.getPath()).getParentFile();

        // A filename of "../idcard.pdf" still lands in the same folder as before, so the ".." is
        // not followed.
        alert(idCard(pdf("front"), "../idcard.pdf"));
        merged = nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(folder, new File(merged.getPath()).getParentFile());

        // Bytes that are not a PDF give a toast, and the send intent is still started but carries
        // no attachment.
        alert(idCard(Base64.getEncoder().encodeToString("not a PDF".getBytes()), "idcard.pdf"));
        assertEquals("The ID card file could not be created.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        // JSON that lacks back, bodytext and filename shows the error dialog, and no send intent
        // is started.
        alert("{\"front\":\"" + pdf("front") + "\",\"subject\":\"My ID card\"}");
        assertEquals("Your ID card could not be e-mailed. Please try again later.", String.valueOf(shadowOf(Start.dialog()).getMessage()));
    }

    private static String idCard(String front, String filename) throws Exception {
        // Plain concatenation works here because base64 text holds no quotes; the filename is
        // inserted as it stands.
        return "{\"front\":\"" + front + "\",\"back\":\"" + pdf("back") + "\",\"subject\":\"My ID card\","
                + "\"bodytext\":\"Attached.\",\"filename\":\"" + filename + "\"}";
    }

    /** A one-page PDF, base64 as the page sends it. */
    private static String pdf(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        // The writer must be attached before open, and close finishes writing the PDF into the
        // stream before it is encoded.
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph(text));
        document.close();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Test
    public void devAboutShowsTheConfiguration() throws Exception {
        launch(null);
        // The dev about view opens a dialog that lists the applied configuration and shows the
        // analytics property row.
        activity.findViewById(R.id.dev_about_view).performClick();
        Start.settle();
        View about = shadowOf(Start.dialog()).getView();
        assertEquals(LANDING, row(about, R.id.landing_page_url_row, R.id.value));
        assertEquals("https://m.member.example/login.html", row(about, R.id.login_page_url_row, R.id.value));
        assertEquals("https://m.member.example", row(about, R.id.mobile_base_site_row, R.id.value));
        assertEquals(Constants.GA_PROPERTY_ID, row(about, R.id.ga_token_row, R.id.value));
        assertEquals(View.VISIBLE, about.findViewById(R.id.ga_token_row).getVisibility());
    }

    @Test
    public void bridgeTogglesAndReportsNotifications() throws Exception {
        launch(null);
        // The bridge is the object the app registered with the WebView under the name "Android".
        BCBSAppInterface bridge = (BCBSAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        // Turning notifications on and then off checks that the push setting, the stored
        // Notifications flag and checkNotifications agree after each change.
        for (boolean on : new boolean[] {true, false}) {
            bridge.toggleNotifications(on);
            assertEquals(on, PushManager.shared().getPreferences().isPushEnabled());
            assertEquals(on, prefs().getBoolean("Notifications", !on));
            assertEquals(on, bridge.checkNotifications());
        }
    }
}
