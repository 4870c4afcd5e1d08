/*
 * Base class for settings screens that live in the JW_AWFI preference file and react to changes in
 * it. A change listener, registered in onResume and removed in onPause, refreshes the summaries of
 * the two interval lists. It also passes every non-null key to SettingsStore2, and for the two
 * notification toggles it resets the stored channel setup so that FlightNotifier builds the
 * channels again. Subclasses call updateSummary from onCreatePreferences to fill the summaries
 * once at the start.
 */
package com.solnenix.awfi.base.SettingsFragments;

import app.core.StringIds;

import app.qualadex.FlightNotifier;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.solnenix.awfi.base.Classes.SettingsStore2;

import kotlin.jvm.internal.Intrinsics;

public class MyPreferenceFragment extends PrefFragment {

    /**
     * Kept as a field so that onPause unregisters the very object that onResume registered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public MyPreferenceFragment(int titleResId) {
        super(titleResId);
        preferenceListener = (sharedPreferences, key) -> onPreferenceChanged(MyPreferenceFragment.this, sharedPreferences, key);
    }

    /**
     * The hash code only picks a branch; a key reaches updateSummary only if equals also matches
     * autoReloadInterval or autoSwitchInterval.
     */
    private static final void onPreferenceChanged(MyPreferenceFragment fragment, SharedPreferences sharedPreferences, String key) {
        if (key != null) {
            int hashCode = key.hashCode();
            if (hashCode != 411113384) {
                if (hashCode == 1717939469 && key.equals("autoReloadInterval")) {
                    fragment.updateSummary(key, fragment);
                }
            } else if (key.equals("autoSwitchInterval")) {
                fragment.updateSummary(key, fragment);
            }
        }

        if (key != null) {
            // Every non-null key is passed on, including the interval keys handled above.
            SettingsStore2.accessor.onSettingChanged(key);
        }

        // Either notification toggle resets the stored channel setup to 0 and sets the channels up again.
        if (key != null) {
            int hashCode = key.hashCode();
            if (hashCode != -1774809183) {
                if (hashCode == 1893369449 && key.equals("trackingNotifyOnError")) {
                    SettingsStore2.accessor.setLastNotificationChannelSetup(0);
                    // The setup value is reset before ensureChannels runs, so the channels are
                    // built again rather than treated as already set up.
                    FlightNotifier.channelSetup.ensureChannels();
                }
            } else if (key.equals("showMessagingNotifications")) {
                SettingsStore2.accessor.setLastNotificationChannelSetup(0);
                FlightNotifier.channelSetup.ensureChannels();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home closes the whole hosting activity, not just this fragment, and returns true even
        // when no activity is attached.
        if (menuItem.getItemId() == android.R.id.home) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Together with onResume, this keeps the listener active only while the fragment is
        // resumed.
        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Subclasses override this, set the file name again and then inflate their own XML.
        getPreferenceManager().setSharedPreferencesName("JW_AWFI");
    }

    /**
     * The summary becomes the selected entry's label, then a newline, then a fixed suffix string.
     * Other keys and missing preferences are ignored, and the cast requires both interval keys to
     * be ListPreferences.
     */
    protected final void updateSummary(String key, PreferenceFragmentCompat fragment) {
        Preference pref = fragment.findPreference(key);
        if (Intrinsics.areEqual(key, "autoReloadInterval") && pref != null) {
            pref.setSummary(((ListPreference) pref).getEntry() + "\n" + getResources().getString(StringIds.autoReloadSuffix));
        } else if (Intrinsics.areEqual(key, "autoSwitchInterval") && pref != null) {
            pref.setSummary(((ListPreference) pref).getEntry() + "\n" + getResources().getString(StringIds.autoSwitchSuffix));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("JW_AWFI");
    }
}
