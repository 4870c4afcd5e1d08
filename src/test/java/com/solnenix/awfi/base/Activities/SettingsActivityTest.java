/*
 * Walks the settings screen's fragment stack. It starts at the root preference screen, clicks the
 * first preference to open GeneralPreferenceFragment, then presses the home (up) item back to the
 * root and, pressed again, out of the activity. After each step the action bar title must match
 * the screen shown.
 */
package com.solnenix.awfi.base.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.solnenix.awfi.base.SettingsFragments.GeneralPreferenceFragment;
import com.solnenix.awfi.base.SettingsFragments.RootPreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.ViewIds;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestCase {

    /**
     * Fragment transactions commit on the main looper, so the looper is idled before the settings
     * container is searched; without this the previous fragment would still be found.
     */
    private static Fragment top(SettingsActivity settings) {
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getSupportFragmentManager().findFragmentById(ViewIds.settingsContainer);
    }

    @Test
    public void rootOpensGeneralScreenTitleFollowsAndUpGoesBack() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle());

        ((PreferenceFragmentCompat) top(settings)).getPreferenceScreen().getPreference(0).performClick();
        assertTrue(top(settings) instanceof GeneralPreferenceFragment);
        assertEquals("General", settings.getSupportActionBar().getTitle());

        // The first up press only pops back to the root screen, so the activity must still be
        // running.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(top(settings) instanceof RootPreferencesFragment);
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        assertFalse(settings.isFinishing());

        // With the root on top there is nothing left to pop, so the second up press finishes the
        // activity.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
