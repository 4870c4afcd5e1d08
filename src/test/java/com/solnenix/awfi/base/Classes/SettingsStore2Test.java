/*
 * Checks the SettingsStore2 accessor's defaults, how it reacts to changed preference keys, and
 * that values outlive a cleared cache. Three preferences are changed in the preference file and
 * reported by key, and the auto-reload quick setting is set through the accessor. A changed time
 * format must call both the board's listener and the time ticker's callback. After the cache is
 * cleared, the values come back from storage and the unique id stays the same.
 */
package com.solnenix.awfi.base.Classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.AppComponents;
import app.core.FlightApp;
import app.ui.util.TaskCallback;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class SettingsStore2Test extends AppTestCase {

    @Test
    public void settingsKeepDefaultsAndChanges() throws Exception {
        SettingsStore2.Accessor settings = SettingsStore2.accessor;
        assertEquals(60000, settings.getAutoReloadInterval());
        assertTrue(settings.isGermanTime());
        assertTrue(settings.isWeatherCelsius());
        assertFalse(settings.isQuicksettingAutoReload());
        // Saved so that, after the cache is cleared, the test can show the id is read back and not
        // created anew.
        String uniqId = settings.getUniqId();

        AtomicBoolean recomputed = new AtomicBoolean();
        AtomicBoolean ticked = new AtomicBoolean();
        AppComponents.companion.getInstance().getSettings().addListener(new TaskCallback() {
            @Override
            public void execute() {
                recomputed.set(true);
            }
        });
        AppComponents.companion.getInstance().getTimeTicker().addCallback(() -> ticked.set(true));

        // The settings screen writes the preference file and reports each changed key.
        FlightApp.companion.getInstance().getSharedPreferences("JW_AWFI", Context.MODE_PRIVATE).edit()
                .putInt("autoReloadInterval", 30000).putBoolean("weatherCelsius", false)
                .putBoolean("germanTime", false).commit();
        // Each key is reported only after commit() has written the file, so the accessor reads the
        // new value and not the old one.
        for (String key : new String[]{"autoReloadInterval", "weatherCelsius", "germanTime"}) {
            settings.onSettingChanged(key);
        }
        settings.setQuicksettingAutoReload(true);
        assertEquals(30000, settings.getAutoReloadInterval());
        assertFalse(settings.isWeatherCelsius());
        assertFalse(settings.isGermanTime());
        // A new time format recomputes the board and the ticking views.
        waitFor(() -> recomputed.get() && ticked.get());

        clearSettingsCache(); // as after a restart of the app
        // 30000 and the quick-setting value true must be read back from storage, since the cache
        // that held them is gone.
        assertEquals(30000, settings.getAutoReloadInterval());
        assertTrue(settings.isQuicksettingAutoReload());
        assertEquals(uniqId, settings.getUniqId());
    }
}
