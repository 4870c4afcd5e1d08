/*
 * Checks that a push subscription refused by the server is retried through WorkManager. The test
 * waits for the start-up subscriptions, makes the server refuse, and registers a new token. It
 * expects the unique work "updatePushJob" to be enqueued again after one refused run, with the
 * pending flag still set. Once the server accepts, the looper is advanced until the work finishes.
 * The work must succeed on its second attempt and leave the new token stored for this device's
 * unique id.
 */
package com.solnenix.awfi.base.Classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.List;

import testing.AppTestCase;

/** WorkManager's own clock reads are instrumented, so idling the looper lets its backoff pass. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class PushNotificationRegistrationUpdateWorkerTest extends AppTestCase {

    @Before
    public void validateNetwork() {
        // On a device WorkManager runs the job on a validated network; Robolectric validates none.
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the network that the connectivity shadow reports as
        // active.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Returns the first WorkInfo of the unique work, or null while none was ever enqueued. Any
     * failure of the future's get() becomes an AssertionError, so it fails the test.
     */
    private static WorkInfo job() {
        try {
            List<WorkInfo> jobs = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("updatePushJob").get();
            return jobs.isEmpty() ? null : jobs.get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void refusedSubscriptionIsRetriedByWorkerUntilAccepted() {
        // The subscriptions FlightApp sends at start go through first.
        waitFor(() -> server.getRequests("/").size() >= 4 && !SettingsStore2.accessor.isNeedsPushRegistrationUpdateMessages()
                && !SettingsStore2.accessor.isNeedsPushRegistrationUpdateFlights());
        SettingsStore2.accessor.setNotificationToken("retried-token");
        // From here on the server refuses subscriptions. The finally block turns this off even
        // when a wait fails, so later tests meet an accepting server.
        server.setRefuseSubscriptions(true);
        try {
            PushRegistrationHelper.Companion.registerToken(null);
            // The worker runs at once; refused again, it asks for a retry.
            waitFor(() -> {
                WorkInfo job = job();
                // ENQUEUED with one run attempt means the first run was refused and scheduled
                // again.
                return job != null && job.getState() == WorkInfo.State.ENQUEUED && job.getRunAttemptCount() == 1;
            });
            assertTrue(SettingsStore2.accessor.isNeedsPushRegistrationUpdateMessages());
            server.setRefuseSubscriptions(false);
            waitFor(() -> {
                // Each poll moves the main looper 61 seconds ahead so that the retry's backoff
                // delay can pass. Polling repeats until the work reaches a finished state.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
                return job().getState().isFinished();
            });
        } finally {
            server.setRefuseSubscriptions(false);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, job().getState());
        // Two attempts: the refused one and the accepted one.
        assertEquals(2, job().getRunAttemptCount());
        assertFalse(SettingsStore2.accessor.isNeedsPushRegistrationUpdateMessages());
        // The server's record for this device's unique id must now hold the token set before the
        // refusals.
        assertEquals("retried-token", server.getDevice(SettingsStore2.accessor.getUniqId()).get("pushToken"));
    }
}
