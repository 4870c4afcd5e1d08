/*
 * Shows a versioned help page in a web view and handles its loading, its errors and its outbound
 * links. onCreate records the help version and calls setupWebView. That method installs progress
 * and error clients, blocks long clicks, exposes a script bridge and finally calls loadHelpUrl. A
 * failed page load shows an error view plus a dialog: Retry hides the view and loads again, and
 * Close finishes the activity. requestNotificationPermission is reached through
 * checkNotificationPermission. It either finishes the activity at once, or asks for the
 * notification permission and finishes when the answer arrives, whatever that answer is.
 */
package com.solnenix.awfi.base.Activities;

import app.core.IntegerRes;
import app.core.LayoutRes;
import app.core.StringIds;
import app.core.ViewIds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.solnenix.awfi.base.Classes.JavascriptHelp;
import com.solnenix.awfi.base.Classes.SettingsStore2;
import com.solnenix.awfi.base.Feedback.FeedbackActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HelpActivity extends FragmentActivity {
    /**
     * Registered in the constructor because the activity-result API requires registration before
     * the activity reaches the started state. Its callback only finishes the activity.
     */
    private final ActivityResultLauncher notificationPermissionLauncher;

    public HelpActivity() {
        ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> dispatchPermissionResult(this, (Boolean) granted));
        Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResult(...)");
        this.notificationPermissionLauncher = launcher;
    }

    public static void dispatchPermissionResult(HelpActivity helpActivity, Boolean granted) {
        onPermissionResult(helpActivity, granted);
    }

    public static final void showRetryDialogFor(HelpActivity helpActivity) {
        helpActivity.showRetryDialog();
    }

    /**
     * Retry hides the error view and starts a new load. An exception from either step is
     * swallowed, so the button cannot crash the activity.
     */
    private static final void onRetryClicked(HelpActivity helpActivity, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(helpActivity, "this$0");
        try {
            helpActivity.findViewById(ViewIds.helpError).setVisibility(View.GONE);
            helpActivity.loadHelpUrl();
        } catch (Exception ignored) {
        }
    }

    private static final void hideProgress(HelpActivity helpActivity) {
        Intrinsics.checkNotNullParameter(helpActivity, "this$0");
        helpActivity.findViewById(ViewIds.helpProgress).setVisibility(View.GONE);
    }

    // Swallows long clicks so the web view shows no context menu.
    private static final boolean consumeLongClick(View view) {
        return true;
    }

    private static final void showProgress(HelpActivity helpActivity) {
        Intrinsics.checkNotNullParameter(helpActivity, "this$0");
        helpActivity.findViewById(ViewIds.helpProgress).setVisibility(View.VISIBLE);
    }

    private static final void onLoadError(HelpActivity helpActivity) {
        Intrinsics.checkNotNullParameter(helpActivity, "this$0");
        HelpActivity.showRetryDialogFor(helpActivity);
    }

    // Builds the help page address from the base URL, help version, language, device type and API level.
    private final void loadHelpUrl() {
        // The spinner is shown before every load, retries included. The chrome client hides it
        // again when progress reaches 100.
        findViewById(ViewIds.helpProgress).setVisibility(View.VISIBLE);
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(StringIds.helpUrl));
        sb.append(getResources().getInteger(IntegerRes.helpVersion));
        sb.append("/?lang=");
        sb.append(getResources().getString(StringIds.language));
        sb.append("&device=");
        // A deviceType of 1 gives "tablet" and any other value gives "phone". Example: helpVersion
        // 3, language "en", deviceType 0 and API 34 give the base URL followed by
        // "3/?lang=en&device=phone&api=34".
        sb.append(getResources().getInteger(IntegerRes.deviceType) == 1 ? "tablet" : "phone");
        sb.append("&api=");
        sb.append(Build.VERSION.SDK_INT);
        ((WebView) findViewById(ViewIds.helpWebView)).loadUrl(sb.toString());
    }

    /**
     * The activity finishes whether or not the permission was granted; the granted value is never
     * read.
     */
    private static final void onPermissionResult(HelpActivity helpActivity, Boolean granted) {
        Intrinsics.checkNotNullParameter(helpActivity, "this$0");
        helpActivity.finish();
    }

    private static final void onCloseClicked(HelpActivity helpActivity, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(helpActivity, "this$0");
        try {
            helpActivity.finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * The clients and settings are installed before loadHelpUrl, so the first load already reports
     * progress and errors and runs with scripts enabled.
     */
    private final void setupWebView() {
        WebView webView = (WebView) findViewById(ViewIds.helpWebView);
        int flags = getApplicationInfo().flags;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                Intrinsics.checkNotNullParameter(webView, "view");
                // Once the activity is finishing or destroyed, no view updates are posted.
                if (!HelpActivity.this.isFinishing() && !HelpActivity.this.isDestroyed()) {
                    if (progress == 100) {
                        // Progress 100 means the page has finished loading. Any lower value shows
                        // the spinner, and the visibility check avoids posting a show when the
                        // spinner is already visible.
                        runOnUiThread(() -> hideProgress(HelpActivity.this));
                    } else if (HelpActivity.this.findViewById(ViewIds.helpProgress).getVisibility() != View.VISIBLE) {
                        runOnUiThread(() -> showProgress(HelpActivity.this));
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(webResourceRequest, "request");
                Intrinsics.checkNotNullParameter(webResourceError, "error");
                // Only the page itself failing raises the retry dialog; a failed image or script
                // leaves the loaded page shown.
                if (webResourceRequest.isForMainFrame() && !HelpActivity.this.isFinishing() && !HelpActivity.this.isDestroyed()) {
                    runOnUiThread(() -> onLoadError(HelpActivity.this));
                }
            }

            // Links open outside the app: web pages in a viewer, mail addresses in a mail app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // A request without a URL gets the default handling.
                if ((webResourceRequest != null ? webResourceRequest.getUrl() : null) == null) {
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }
                String scheme = webResourceRequest.getUrl().getScheme();
                // startsWith("http") matches both http and https. Returning true stops the web
                // view from loading the link itself. A link whose scheme is neither web nor mailto
                // is dropped without any action.
                if (scheme == null || !scheme.startsWith("http")) {
                    if (scheme == null || !scheme.startsWith("mailto")) {
                        return true;
                    }
                    // SENDTO with the mailto URI lets a mail app compose a message to that
                    // address.
                    HelpActivity.this.startActivity(new Intent("android.intent.action.SENDTO", webResourceRequest.getUrl()));
                    return true;
                }
                HelpActivity.this.startActivity(new Intent("android.intent.action.VIEW", webResourceRequest.getUrl()));
                return true;
            }
        });
        webView.setOnLongClickListener(view -> consumeLongClick(view));
        webView.setLongClickable(false);
        WebSettings settings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "getSettings(...)");
        settings.setJavaScriptEnabled(true);
        // Page scripts reach the JavascriptHelp object through the global name "Android". This
        // only works because JavaScript is enabled just above.
        webView.addJavascriptInterface(new JavascriptHelp(this), "Android");
        loadHelpUrl();
    }

    private final void showRetryDialog() {
        // The error view stays visible until Retry hides it; Close leaves it shown and finishes
        // the activity.
        findViewById(ViewIds.helpError).setVisibility(View.VISIBLE);
        new AlertDialog.Builder(this).setMessage(StringIds.loadErrorMessage).setPositiveButton(StringIds.retry, (dialog, which) -> onRetryClicked(this, dialog, which)).setNegativeButton(StringIds.close, (dialog, which) -> onCloseClicked(this, dialog, which)).create().show();
    }

    public final void openFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        // setPackage restricts the intent to this app's own package.
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    public final void openInfo() {
        Intent intent = new Intent(this, InfoActivity.class);
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    // Asks for the notification permission where it is needed and not yet granted; otherwise closes the help.
    private final void requestNotificationPermission() {
        // Below API 33 posting notifications needs no runtime permission, and a check result of 0
        // is PERMISSION_GRANTED. In both cases there is nothing to ask, so the help closes at
        // once.
        if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0) {
            finish();
        } else {
            this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
    }

    public final void checkNotificationPermission() {
        requestNotificationPermission();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before setupWebView, which looks up the web view and the progress
        // view by id.
        setContentView(LayoutRes.activityHelp);
        // The version is stored on every open, before the page load starts, whether or not the
        // page later loads.
        SettingsStore2.accessor.setLastHelpVersion(getResources().getInteger(IntegerRes.helpVersion));
        setupWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Only the action bar home button is handled here. It closes the help and reports the item
        // as consumed.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }
}
