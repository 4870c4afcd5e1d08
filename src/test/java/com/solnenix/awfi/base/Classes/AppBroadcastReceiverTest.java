/*
 * Sends two system broadcasts to the app. After boot completes, the app must send the server a
 * "setMessagingSubscription" request that carries the stored notification token, and then clear
 * its pending-update flag. After a time-zone change, the board's listener and the time ticker's
 * callback must each run.
 */
package com.solnenix.awfi.base.Classes;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import airport.AirportServer;
import app.core.AppComponents;
import app.ui.util.TaskCallback;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class AppBroadcastReceiverTest extends AppTestCase {

    @Test
    public void bootRegistersAgainAndTimeZoneChangeRefreshesTimes() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore2.accessor.setNotificationToken("boot-token");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The request log also holds other requests, so it is scanned for one that has both this
        // action and the token set just before.
        waitFor(() -> {
            for (AirportServer.ReceivedRequest request : server.getRequests("/")) {
                if (request.params().get("action").equals("setMessagingSubscription") && request.params().get("pushToken").equals("boot-token")) {
                    return true;
                }
            }
            return false;
        });
        waitFor(() -> !SettingsStore2.accessor.isNeedsPushRegistrationUpdateMessages());

        AppComponents components = AppComponents.companion.getInstance();
        // A board load still running from app start would also call the listener, so the counting
        // starts only after that load ends.
        waitFor(() -> !components.getSettings().getLoading());
        AtomicInteger refreshes = new AtomicInteger();
        AtomicInteger ticks = new AtomicInteger();
        components.getSettings().addListener(new TaskCallback() {
            @Override
            public void execute() {
                refreshes.incrementAndGet();
            }
        });
        components.getTimeTicker().addCallback(ticks::incrementAndGet);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // The counters start after the board load has ended, so the broadcast alone must bring
        // each of them to 1.
        waitFor(() -> refreshes.get() == 1 && ticks.get() == 1);
    }
}
