/*
 * Checks HelpActivity. The tests cover the URL it loads and the help version it stores, the page
 * the server returns for that URL, and hiding the progress bar at full progress. They also cover
 * the JavaScript bridge registered as "Android", whose feedback() opens the feedback form and asks
 * for the notification permission, with the answer closing the help. The WebViewClient's routing
 * of links to outside apps is checked last.
 */
package com.solnenix.awfi.base.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnenix.awfi.base.Classes.JavascriptHelp;
import com.solnenix.awfi.base.Classes.SettingsStore2;
import com.solnenix.awfi.base.Feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.IntegerRes;
import app.core.ViewIds;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends AppTestCase {

    /** The server stand-in's help page, with version, language, device type and API level; the version is stored. */
    @Test
    public void loadsTheHelpPageWithItsParameters() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        int version = help.getResources().getInteger(IntegerRes.helpVersion);
        WebView web = help.findViewById(ViewIds.helpWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is built from the help version resource, the language, the device type and
        // Build.VERSION.SDK_INT.
        assertEquals("http://localhost:8765/help/" + version + "/?lang=en&device=phone&api=" + Build.VERSION.SDK_INT, url);
        // Opening the help stores its version as the last help version seen.
        assertEquals(version, SettingsStore2.accessor.getLastHelpVersion());

        // The URL is fetched directly over HTTP, because the shadowed WebView only records what it
        // was asked to load.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Android.feedback()"));
        }

        assertEquals(View.VISIBLE, help.findViewById(ViewIds.helpProgress).getVisibility());
        // Progress is reported to the chrome client by hand; at 100 the progress bar must be
        // hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        waitFor(() -> help.findViewById(ViewIds.helpProgress).getVisibility() == View.GONE);
    }

    /** The page's feedback() opens the feedback form and asks for the notification permission; the answer closes the help. */
    @Test
    public void bridgeFeedbackOpensFeedbackAndAsksForNotifications() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = help.findViewById(ViewIds.helpWebView);
        ((JavascriptHelp) shadowOf(web).getJavascriptInterface("Android")).feedback();

        List<String> started = new ArrayList<>();
        // Every started intent is drained, using the class name for explicit ones and the action
        // for the rest, so FeedbackActivity is found among any others started.
        for (Intent next; (next = shadowOf(help).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        assertTrue(started.toString(), started.contains(FeedbackActivity.class.getName()));
        ShadowActivity.PermissionsRequest request = shadowOf(help).getLastRequestedPermission();
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
        assertFalse(help.isFinishing());
        // 0 equals PackageManager.PERMISSION_GRANTED; answering the request finishes the activity.
        help.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(help.isFinishing());
    }

    /** http(s) links open the browser, mailto the mail app, anything else is dropped; nothing loads inside. */
    @Test
    public void linksOpenOutsideTheHelp() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = help.findViewById(ViewIds.helpWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Each link returns true, so the WebView never loads it itself; tel: is also claimed but
        // starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://airport.example/")));
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://airport.example/", browser.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, request("mailto:help@airport.example")));
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@airport.example", mail.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:123")));
        assertEquals(null, shadowOf(help).getNextStartedActivity());
    }

    /**
     * Builds a main-frame GET request with a user gesture, no redirect and no headers around the
     * given URL, the minimum shouldOverrideUrlLoading is handed.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
