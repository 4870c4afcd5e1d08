/*
 * Base preference fragment that keeps a string resource ID for its title; each subclass
 * constructor fixes it.
 */
package com.solnenix.awfi.base.SettingsFragments;

import androidx.preference.PreferenceFragmentCompat;

public abstract class PrefFragment extends PreferenceFragmentCompat {

    private final int titleResId;

    public PrefFragment(int titleResId) {
        this.titleResId = titleResId;
    }

    public final int getTitleResId() {
        return this.titleResId;
    }
}
