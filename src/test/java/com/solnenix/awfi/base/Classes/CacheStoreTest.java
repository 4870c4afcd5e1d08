/*
 * Checks the board's auto-reload timer by counting requests to "/board.json.php". With auto reload
 * on, each 60-second tick of the main looper starts one more load. A load that began before the
 * board was paused still completes. While the board is paused, a tick starts no load until the
 * board resumes.
 */
package com.solnenix.awfi.base.Classes;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnenix.awfi.base.Activities.BoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import app.core.AppComponents;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest extends AppTestCase {

    @Test
    public void autoReloadReArmsAfterEachLoadAndAfterPause() {
        SettingsStore2.accessor.setQuicksettingAutoReload(true);
        server.clearRequests();
        // Setup runs the first load, so the count starts at 1.
        ActivityController<BoardActivity> board = Robolectric.buildActivity(BoardActivity.class).setup();
        waitForLoads(1);
        tick();
        waitForLoads(2);
        tick();
        // The board is left while the tick's load runs, and comes back after an interval.
        board.pause();
        waitForLoads(3);
        tick();
        // While the board is paused the tick starts no load, so the store is idle and the count
        // stays at 3.
        assertFalse(AppComponents.companion.getInstance().getSettings().getLoading());
        board.resume();
        tick();
        waitForLoads(4);
    }

    private static void tick() {
        // 60000 ms equals the default auto-reload interval checked in SettingsStore2Test, so one
        // tick lets exactly one interval pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
    }

    /** The store releases its wake lock last, after the timer is re-armed. */
    private static void waitForLoads(int count) {
        // The count must match exactly, so an extra load fails the wait. Waiting for the release
        // as well means that the next tick finds the timer already armed.
        waitFor(() -> server.getRequests("/board.json.php").size() == count
                && !ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
