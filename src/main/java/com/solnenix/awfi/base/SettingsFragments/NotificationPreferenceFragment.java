/*
 * Builds the notification settings screen. From API 26 on, it turns two entries into shortcuts to
 * the system settings page of a single notification channel of this app. Below API 26, both
 * entries are hidden and get no listeners.
 */
package com.solnenix.awfi.base.SettingsFragments;

import core.PreferenceXml;
import app.core.StringIds;

import app.feature.AppInfo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.Preference;

public final class NotificationPreferenceFragment extends MyPreferenceFragment {

    public NotificationPreferenceFragment() {
        super(StringIds.notificationTitle);
    }

    /**
     * Opens the system page for channel02 of the package that AppInfo.instance reports; the entry
     * systemnotifications1 is wired to this method.
     */
    private static final boolean openChannel02(NotificationPreferenceFragment fragment, Preference preference) {
        Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.CHANNEL_ID", "channel02");
        intent.putExtra("android.provider.extra.APP_PACKAGE", AppInfo.instance.getPackageName());
        fragment.startActivity(intent);

        // Returning false reports the click as not handled, so the preference's own click handling
        // goes on after the settings page is opened.
        return false;
    }

    /**
     * Works like openChannel02 but for channel01, and is wired to systemnotifications2.
     */
    private static final boolean openChannel01(NotificationPreferenceFragment fragment, Preference preference) {
        Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.CHANNEL_ID", "channel01");
        intent.putExtra("android.provider.extra.APP_PACKAGE", AppInfo.instance.getPackageName());
        fragment.startActivity(intent);

        return false;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("JW_AWFI");
        setPreferencesFromResource(PreferenceXml.notifications, rootKey);

        // Notification channels only exist from API 26 on
        if (Build.VERSION.SDK_INT < 26) {
            // Both keys must exist in the XML, since the findPreference results are used without
            // null checks.
            Preference systemnotifications1 = findPreference("systemnotifications1");
            systemnotifications1.setVisible(false);
            Preference systemnotifications2 = findPreference("systemnotifications2");
            systemnotifications2.setVisible(false);
            // The early return skips the listener setup for the hidden entries.
            return;
        }

        Preference systemnotifications12 = findPreference("systemnotifications1");
        NotificationPreferenceFragment fragment = this;
        systemnotifications12.setOnPreferenceClickListener(preference -> openChannel02(fragment, preference));

        Preference systemnotifications22 = findPreference("systemnotifications2");
        systemnotifications22.setOnPreferenceClickListener(preference -> openChannel01(fragment, preference));
    }
}
