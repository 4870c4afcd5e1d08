/*
 * Republishes the ids of six preference-screen XML resources of the generated R class, dropping
 * their pref_ prefix, so callers can name each screen directly.
 */
package core;

import com.example.awfi.R;

/**
 * Preference screen XML resource ids.
 */
public abstract class PreferenceXml {

    public static final int general = R.xml.pref_general;
    public static final int information = R.xml.pref_information;
    public static final int notifications = R.xml.pref_notifications;
    public static final int privacy = R.xml.pref_privacy;
    public static final int root = R.xml.pref_root;
    public static final int websites = R.xml.pref_websites;
}
