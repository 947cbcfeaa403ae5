/*
 * Checks how a launch applies or rejects the served configuration. A good file fills the URLs,
 * link maps and cookies in ApplicationEx. A file marked Offline, a truncated file, or one whose
 * landingpageURL key is renamed shows Server Error, and tapping OK finishes the activity. An
 * unreachable server shows Network Error, and resuming afterwards fetches the configuration again.
 */
package com.nordetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.nordetro.protocol.Constants;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ConfigurationTest extends AppTest {

    @Test
    public void configurationIsApplied() throws Exception {
        returningUser();
        launch(null);
        assertEquals(LANDING, webView.getUrl());
        assertEquals("https://m.member.example", ApplicationEx.baseUrl);
        assertEquals(LANDING, ApplicationEx.landingPageUrl);
        assertEquals("https://m.member.example/login.html", ApplicationEx.loginUrl);
        // The configuration's link maps go from a base URL or page fragment to a title; these
        // entries are the ones later tests rely on.
        assertEquals("Find a Doctor", ApplicationEx.webkitBaseURLs.get("https://doctors.provider.example"));
        assertEquals("Full site", ApplicationEx.browserBaseURLs.get("https://www.member.example/"));
        assertEquals("Messages", ApplicationEx.landingPages.get("#pageMessageList"));
        // The cookies are read for the base site, so the app must have set them for that host.
        String cookies = CookieManager.getInstance().getCookie("https://m.member.example");
        assertTrue(cookies, cookies.contains("Locked-to=Native-app"));
        assertTrue(cookies, cookies.contains("Hybrid-app=Android 1.0"));
    }

    @Test
    public void offlineBadOrInvalidConfigurationShowsServerErrorWhoseOkExits() throws Exception {
        // Each bad answer is derived from the good file. For example, a 2000-character file is cut
        // to its first 1000 characters, which is no longer valid JSON.
        String good = new String(Files.readAllBytes(Paths.get("stubs/server/config.json")));
        String[] answers = {
                good.replace("\"Online\"", "\"Offline\""),
                good.substring(0, good.length() / 2),
                good.replace("\"landingpageURL\"", "\"unknownURL\"")};
        returningUser();
        for (String answer : answers) {
            // The launch inside the loop fetches again, so each pass is served the newly written
            // answer.
            Files.write(config, answer.getBytes());
            launch(null);
            // Passing the answer as the assertion message shows which variant failed.
            assertEquals(answer, "Server Error", dialogTitle());
            Start.tap("OK");
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void serverErrorStaysThroughRotation() throws Exception {
        Files.write(config, new String(Files.readAllBytes(config)).replace("\"Online\"", "\"Offline\"").getBytes());
        returningUser();
        launch(null);
        // recreate stands for a rotation; the assertion is only that recreating with the error
        // showing does not finish the activity.
        controller.recreate();
        Start.settle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noAnswerShowsNetworkErrorAndResumeFetchesAgain() throws Exception {
        // Port 0 picks a free port, and try-with-resources closes the socket before launch, so a
        // connection to that port is very likely refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.CONFIG_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/configuration/app-info";
        }
        returningUser();
        launch(null);
        assertEquals("Network Error", dialogTitle());

        Start.tap("OK");
        // After the good URL is restored, pause then resume makes the activity fetch again, and
        // settle runs that fetch to completion.
        Constants.CONFIG_URL = server.url();
        controller.pause().resume();
        Start.settle();
        assertEquals(LANDING, webView.getUrl());
    }
}
