/*
 * Builds the information settings screen and shows the app version label as the summary of one
 * entry. Of two clickable entries, one opens InfoActivity inside this app and the other opens the
 * imprint URL in whatever app handles a VIEW intent.
 */
package com.solnenix.awfi.base.SettingsFragments;

import app.core.FlightApp;
import core.PreferenceXml;
import app.core.StringIds;

import com.solnenix.awfi.base.Activities.InfoActivity;
import com.solnenix.awfi.base.Classes.AppInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

public final class InformationPreferenceFragment extends MyPreferenceFragment {

    public InformationPreferenceFragment() {
        super(StringIds.informationTitle);
    }

    private static final boolean openInfoActivity(InformationPreferenceFragment fragment, Preference preference) {
        Intent intent = new Intent(fragment.getActivity(), InfoActivity.class);
        // Limits resolution of the intent to this app's own package.
        intent.setPackage(fragment.requireContext().getPackageName());
        fragment.startActivity(intent);
        // Returning true marks the click as handled, so the preference runs no further default
        // handling.
        return true;
    }

    private static final boolean openImprint(InformationPreferenceFragment fragment, Preference preference) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // The URL is read from a string resource each time the entry is tapped.
        intent.setData(Uri.parse(fragment.getString(StringIds.imprintUrl)));
        fragment.startActivity(intent);
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("JW_AWFI");
        setPreferencesFromResource(PreferenceXml.information, rootKey);

        // The findPreference results are used without null checks, so the keys version,
        // information and imprint must exist in the XML.
        Preference version = findPreference("version");
        version.setSummary(AppInfo.Companion.getAppVersionLabel(FlightApp.companion.getInstance()));

        Preference information = findPreference("information");
        InformationPreferenceFragment fragment = this;
        information.setOnPreferenceClickListener(preference -> openInfoActivity(fragment, preference));

        Preference imprint = findPreference("imprint");
        imprint.setOnPreferenceClickListener(preference -> openImprint(fragment, preference));
    }
}
