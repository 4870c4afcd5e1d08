/*
 * Builds the general settings screen from its XML in the JW_AWFI preference file and fills the two
 * interval summaries through the inherited updateSummary. It also drops the fullscreen category
 * when AppInfo reports that the device should hide it.
 */
package com.solnenix.awfi.base.SettingsFragments;

import core.PreferenceXml;
import app.core.StringIds;

import com.solnenix.awfi.base.Classes.AppInfo;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

public final class GeneralPreferenceFragment extends MyPreferenceFragment {

    public GeneralPreferenceFragment() {
        super(StringIds.generalTitle);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Set before setPreferencesFromResource, so the inflated preferences read and write the
        // JW_AWFI file.
        getPreferenceManager().setSharedPreferencesName("JW_AWFI");
        setPreferencesFromResource(PreferenceXml.general, rootKey);

        updateSummary("autoReloadInterval", this);
        updateSummary("autoSwitchInterval", this);

        AppInfo.AppInfoHelper appInfoHelper = AppInfo.Companion;
        FragmentActivity activity = requireActivity();
        if (appInfoHelper.shouldHideFullscreen(activity)) {
            PreferenceGroup group = getPreferenceScreen();
            // If the screen or the category is missing, nothing is removed and no error is raised.
            if (group != null) {
                Preference preference = getPreferenceManager().findPreference("pref_category_fullscreen");
                if (preference != null) {
                    group.removePreference(preference);
                }
            }
        }
    }
}
