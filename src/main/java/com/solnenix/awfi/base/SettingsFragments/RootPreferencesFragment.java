/*
 * Inflates the top-level settings screen from its XML under the root title; it sets no preference
 * file name and adds no listeners.
 */
package com.solnenix.awfi.base.SettingsFragments;

import core.PreferenceXml;
import app.core.StringIds;

import android.os.Bundle;

public class RootPreferencesFragment extends PrefFragment {

    public RootPreferencesFragment() {
        super(StringIds.rootTitle);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(PreferenceXml.root, rootKey);
    }
}
