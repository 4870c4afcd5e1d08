/*
 * Builds the websites settings screen from its XML in the JW_AWFI file and inherits the change
 * listener and home-button handling of MyPreferenceFragment.
 */
package com.solnenix.awfi.base.SettingsFragments;

import core.PreferenceXml;
import app.core.StringIds;

import android.os.Bundle;

public final class WebsitesPreferenceFragment extends MyPreferenceFragment {

    public WebsitesPreferenceFragment() {
        super(StringIds.websitesTitle);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("JW_AWFI");
        setPreferencesFromResource(PreferenceXml.websites, rootKey);
    }
}
