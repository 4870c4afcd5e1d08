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

    /**
     * Same imprint link as on the information screen.
     */
    private static final boolean openImprint(PrivacyPreferenceFragment fragment, Preference preference) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(fragment.d0(StringIds.imprintUrl)));
        fragment.startActivity(intent);
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Y1().q("JW_AWFI");
        setPreferencesFromResource(PreferenceXml.privacy, rootKey);

        Preference imprint = g("imprint");
        PrivacyPreferenceFragment fragment = this;
        imprint.z0(preference -> openImprint(fragment, preference));
    }
}
