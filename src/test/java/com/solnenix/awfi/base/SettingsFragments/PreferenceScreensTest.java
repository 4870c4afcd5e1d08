/*
 * Opens the settings activity and clicks through its preference screens to check that changes
 * reach SettingsStore2, the cache refresh timer, an open board, the server's device record and the
 * intents that get started. openScreen clicks a root entry by position and reads the container
 * again, because the click replaces the fragment there. openLoadedBoard starts the board and waits
 * until the settings store has flights and has stopped loading, so later checks begin from a
 * settled state. Static settings are cleared by AppTestCase after each test.
 */
package com.solnenix.awfi.base.SettingsFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.solnenix.awfi.base.Activities.BoardActivity;
import com.solnenix.awfi.base.Activities.InfoActivity;
import com.solnenix.awfi.base.Activities.SettingsActivity;
import com.solnenix.awfi.base.Classes.CacheStore;
import com.solnenix.awfi.base.Classes.SettingsStore;
import com.solnenix.awfi.base.Classes.SettingsStore2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.core.AppComponents;
import app.core.FlightApp;
import app.core.StringIds;
import app.core.ViewIds;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest extends AppTestCase {
    /**
     * Idling this looper runs queued UI work; idleFor also moves its clock forward, so timers
     * fire.
     */
    private static final Looper MAIN = Looper.getMainLooper();

    /** Opens the settings as the drawer does and then the root entry at the given position. */
    private static PreferenceFragmentCompat openScreen(int position) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(ViewIds.settingsContainer);
        root.getPreferenceScreen().getPreference(position).performClick();
        // Lets the fragment transaction started by the click commit, after which the container
        // holds the sub-screen rather than the root.
        shadowOf(MAIN).idle();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(ViewIds.settingsContainer);
    }

    private static BoardActivity openLoadedBoard() {
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class).setup().get();
        SettingsStore store = AppComponents.companion.getInstance().getSettings();
        waitFor(() -> store.hasFlights() && !store.getLoading());
        return board;
    }

    @Test
    public void generalChangesReachTheStoreAndTheCacheTimer() {
        // Auto reload is turned on before the board opens, so a timer with the one-minute interval
        // shown below is already running when the interval changes.
        SettingsStore2.accessor.setQuicksettingAutoReload(true);
        openLoadedBoard();
        // Index 0 is the general screen.
        PreferenceFragmentCompat general = openScreen(0);
        String suffix = general.getString(StringIds.autoReloadSuffix);
        ListPreference reload = general.findPreference("autoReloadInterval");
        assertEquals("1 minute\n" + suffix, reload.getSummary().toString());
        // Without the tablet qualifier used in the next test, the fullscreen category is not on
        // the screen.
        assertNull("fullscreen applies to tablets only", general.findPreference("pref_category_fullscreen"));

        // 300000 ms is five minutes; the summary and the stored interval both follow the new
        // value.
        reload.setValue("300000");
        assertEquals("5 minutes\n" + suffix, reload.getSummary().toString());
        assertEquals(300000, SettingsStore2.accessor.getAutoReloadInterval());
        CacheStore cache = AppComponents.companion.getInstance().getCache();
        // After 70 s the old one-minute timer would have fired, so a refresh time still at zero
        // shows it was cancelled; 240 s more makes 310 s, past the new 300 s mark, so a refresh
        // has happened by then.
        shadowOf(MAIN).idleFor(Duration.ofSeconds(70));
        assertEquals("the 1-minute timer was replaced", 0, cache.getLastRefreshTime());
        shadowOf(MAIN).idleFor(Duration.ofSeconds(240));
        assertTrue(cache.getLastRefreshTime() > 0);

        // Both switches start on, so a single click on each turns both off in the store.
        assertTrue(SettingsStore2.accessor.isWeatherCelsius() && SettingsStore2.accessor.isShowNewHelp());
        general.findPreference("weatherCelsius").performClick();
        general.findPreference("showNewHelp").performClick();
        assertFalse(SettingsStore2.accessor.isWeatherCelsius() || SettingsStore2.accessor.isShowNewHelp());
    }

    /**
     * The sw600dp qualifier makes Robolectric treat the device as a tablet, so the fullscreen
     * switch is present.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void fullscreenSwitchRecreatesTheOpenBoard() {
        BoardActivity board = openLoadedBoard();
        PreferenceFragmentCompat general = openScreen(0);
        general.findPreference("boardThemeFullscreen").performClick();
        shadowOf(MAIN).idle();
        assertTrue(SettingsStore2.accessor.isBoardThemeFullscreen());
        // The old board instance is destroyed while a board is still active, which shows the board
        // was recreated rather than closed.
        assertTrue(board.isDestroyed());
        assertTrue(BoardActivity.Companion.isActive());
    }

    @Test
    public void notificationSwitchesResubscribeAndSetUpChannelsAgain() {
        String uuid = SettingsStore2.accessor.getUniqId();
        // Waits for the device registration with messaging switched on, which the app sends
        // without any call from the test.
        waitFor(() -> server.getDevice(uuid) != null && Boolean.TRUE.equals(server.getDevice(uuid).get("messaging")));
        NotificationManager manager = (NotificationManager) FlightApp.companion.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Deleting channel01 first lets the later assertion show that toggling a notification
        // switch sets up the channels again.
        manager.deleteNotificationChannel("channel01");
        // Index 1 is the notifications screen.
        PreferenceFragmentCompat notifications = openScreen(1);

        notifications.findPreference("showMessagingNotifications").performClick();
        waitFor(() -> Boolean.FALSE.equals(server.getDevice(uuid).get("messaging")));
        assertNotNull(manager.getNotificationChannel("channel01"));

        // This entry changes no value; it opens the system settings page for channel02.
        notifications.findPreference("systemnotifications1").performClick();
        Intent intent = shadowOf(notifications.requireActivity()).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("channel02", intent.getStringExtra("android.provider.extra.CHANNEL_ID"));
    }

    @Test
    public void informationShowsVersionAndOpensInfoAndImprint() {
        // Index 4 is the information screen.
        PreferenceFragmentCompat information = openScreen(4);
        assertTrue(information.findPreference("version").getSummary().toString().contains("(Build "));

        information.findPreference("information").performClick();
        Intent info = shadowOf(information.requireActivity()).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        information.findPreference("imprint").performClick();
        Intent imprint = shadowOf(information.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, imprint.getAction());
        assertEquals(information.getString(StringIds.imprintUrl), imprint.getDataString());
    }
}
