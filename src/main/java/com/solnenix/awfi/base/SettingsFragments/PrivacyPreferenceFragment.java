/*
 * Builds the privacy settings screen from its XML in the JW_AWFI file and makes the imprint entry
 * open the imprint URL through a VIEW intent.
 */
package com.solnenix.awfi.base.SettingsFragments;

import core.PreferenceXml;
import app.core.StringIds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

public final class PrivacyPreferenceFragment extends MyPreferenceFragment {

    public PrivacyPreferenceFragment() {
        super(StringIds.privacyTitle);
    }

    private static final boolean openImprint(PrivacyPreferenceFragment fragment, Preference preference) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(fragment.getString(StringIds.imprintUrl)));
        fragment.startActivity(intent);
        // Returning true marks the click as handled by this listener.
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("JW_AWFI");
        setPreferencesFromResource(PreferenceXml.privacy, rootKey);

        // The imprint key must exist in the XML, because the result is used without a null check.
        Preference imprint = findPreference("imprint");
        PrivacyPreferenceFragment fragment = this;
        imprint.setOnPreferenceClickListener(preference -> openImprint(fragment, preference));
    }
}
