/*
 * Exposes methods that JavaScript on a HelpActivity web page can call. Each one calls
 * checkNotificationPermission on the activity, after first opening feedback or info where the page
 * asks for it.
 */
package com.solnenix.awfi.base.Classes;

import android.webkit.JavascriptInterface;

import com.solnenix.awfi.base.Activities.HelpActivity;

public final class JavascriptHelp {

    private final HelpActivity activity;

    public JavascriptHelp(HelpActivity activity) {
        this.activity = activity;
    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread.
     */
    @JavascriptInterface
    public final void feedback() {
        this.activity.openFeedback();
        this.activity.checkNotificationPermission();
    }

    public final HelpActivity getActivity() {
        return this.activity;
    }

    @JavascriptInterface
    public final void moreInfo() {
        this.activity.openInfo();
        this.activity.checkNotificationPermission();
    }

    @JavascriptInterface
    public final void ready() {
        this.activity.checkNotificationPermission();
    }
}
