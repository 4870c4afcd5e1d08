/*
 * Routes system broadcasts to app-wide components reached through the shared AppComponents
 * instance. Boot and package replacement re-register the push token and reload the tracker. A time
 * zone change refreshes the settings and then dispatches the time ticker. The data-load action
 * loads the default settings unless a load is already running, and intents without an action are
 * ignored.
 */
package com.solnenix.awfi.base.Classes;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Objects;

import app.core.AppComponents;

public final class AppBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    private static final void refreshAfterTimeChange() {
        AppComponents.companion.getInstance().getSettings().refresh();
        AppComponents.companion.getInstance().getTimeTicker().dispatch();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isBootOrUpdate;
        if (intent.getAction() == null) {
            return;
        }
        // Boot and both package-replacement actions are handled alike: the push token is
        // registered and the tracked flights are reloaded.
        isBootOrUpdate = Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED") ? true : Objects.equals(intent.getAction(), "android.intent.action.PACKAGE_REPLACED") ? true : Objects.equals(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED");
        if (isBootOrUpdate) {
            // The null argument means no completion callback is passed; the worker elsewhere
            // passes one to the same method.
            PushRegistrationHelper.Companion.registerToken(null);
            AppComponents.companion.getInstance().getTracker().reload();
        } else if (Objects.equals(intent.getAction(), "android.intent.action.TIMEZONE_CHANGED")) {
            // Refresh off the main thread after the time zone changed
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Settings are refreshed before the ticker dispatches, and both run on this
                    // new thread.
                    AppBroadcastReceiver.refreshAfterTimeChange();
                }
            }).start();
        } else if (Objects.equals(intent.getAction(), "com.solnenix.awfi.base.Classes.DataLoader.INTENT_ACTION_LOADDATA")) {
            // While a load is already in progress the broadcast does nothing, so repeated
            // broadcasts don't start overlapping loads.
            if (AppComponents.companion.getInstance().getSettings().getLoading()) {
                return;
            }
            AppComponents.companion.getInstance().getSettings().loadDefault();
        }
    }
}
