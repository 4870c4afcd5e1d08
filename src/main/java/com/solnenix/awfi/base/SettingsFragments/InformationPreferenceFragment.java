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

    /**
     * Returns true to mark the click as handled.
     */
    private static final boolean openInfoActivity(InformationPreferenceFragment fragment, Preference preference) {
        Intent intent = new Intent(fragment.w(), InfoActivity.class);
        // Restricting the intent to this package keeps it inside the app.
        intent.setPackage(fragment.A1().getPackageName());
        fragment.startActivity(intent);
        return true;
    }

    /**
     * Opens the imprint URL from resources in any app that can view it.
     */
    private static final boolean openImprint(InformationPreferenceFragment fragment, Preference preference) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(fragment.d0(StringIds.imprintUrl)));
        fragment.startActivity(intent);
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Y1().q("JW_AWFI");
        setPreferencesFromResource(PreferenceXml.information, rootKey);

        // Shows the version summary from the helper as this entry's summary.
        Preference version = g("version");
        version.B0(AppInfo.helper.getVersionSummary(FlightApp.companion.getInstance()));

        Preference information = g("information");
        InformationPreferenceFragment fragment = this;
        information.z0(preference -> openInfoActivity(fragment, preference));

        Preference imprint = g("imprint");
        imprint.z0(preference -> openImprint(fragment, preference));
    }
}
