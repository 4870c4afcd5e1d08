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

import m4.l_2;

/**
 * Base for settings screens: keeps interval summaries current and forwards each changed key to
 * SettingsStore2 while the screen is visible.
 */
public class MyPreferenceFragment extends PrefFragment {

    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public MyPreferenceFragment(int titleResId) {
        super(titleResId);
        preferenceListener = (sharedPreferences, key) -> onPreferenceChanged(MyPreferenceFragment.this, sharedPreferences, key);
    }

    private static final void onPreferenceChanged(MyPreferenceFragment fragment, SharedPreferences sharedPreferences, String key) {
        if (key != null) {
            // Switch on hash codes followed by equals; the equals call rules out other keys that
            // share a hash.
            int hashCode = key.hashCode();
            if (hashCode != 411113384) {
                if (hashCode == 1717939469 && key.equals("autoReloadInterval")) {
                    fragment.updateSummary(key, fragment);
                }
            } else if (key.equals("autoSwitchInterval")) {
                fragment.updateSummary(key, fragment);
            }
        }

        // A null key is ignored in every branch, so only named changes reach the store.
        if (key != null) {
            SettingsStore2.accessor.onSettingChanged(key);
        }

        // Either notification toggle resets the stored time to 0 and sets the channel up again.
        if (key != null) {
            int hashCode = key.hashCode();
            if (hashCode != -1774809183) {
                if (hashCode == 1893369449 && key.equals("trackingNotifyOnError")) {
                    SettingsStore2.accessor.setGermanTime(0);
                    FlightNotifier.channelSetup.pendingIntentFlags();
                }
            } else if (key.equals("showMessagingNotifications")) {
                SettingsStore2.accessor.setGermanTime(0);
                FlightNotifier.channelSetup.pendingIntentFlags();
            }
        }
    }

    @Override
    public boolean N0(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            Activity activity = w();
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return super.N0(menuItem);
    }

    @Override
    public void P0() {
        super.P0();
        SharedPreferences preferences = Z1().G();
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    @Override
    public void U0() {
        super.U0();
        SharedPreferences preferences = Z1().G();
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Y1().q("JW_AWFI");
    }

    /**
     * The summary is the current entry plus a suffix line; keys other than the two intervals are
     * left as they are.
     */
    protected final void updateSummary(String key, PreferenceFragmentCompat fragment) {
        Preference pref = fragment.g(key);
        if (l_2.a(key, "autoReloadInterval") && pref != null) {
            pref.B0(((ListPreference) pref).T0() + "\n" + X().getString(StringIds.autoReloadSuffix));
        } else if (l_2.a(key, "autoSwitchInterval") && pref != null) {
            pref.B0(((ListPreference) pref).T0() + "\n" + X().getString(StringIds.autoSwitchSuffix));
        }
    }

    @Override
    public void z0(Bundle savedInstanceState) {
        super.z0(savedInstanceState);
        Y1().q("JW_AWFI");
    }
}
