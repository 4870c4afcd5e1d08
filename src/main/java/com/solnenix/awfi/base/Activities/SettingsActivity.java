package com.solnenix.awfi.base.Activities;

import app.core.LayoutRes;
import app.core.ViewIds;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.solnenix.awfi.base.SettingsFragments.PrefFragment;
import com.solnenix.awfi.base.SettingsFragments.RootPreferencesFragment;

import m4.l_2;

public final class SettingsActivity extends AppCompatActivity {
    // Shows the title of the preference screen currently on top.
    private static final void updateTitle(SettingsActivity settingsActivity) {
        l_2.e(settingsActivity, "this$0");
        Fragment fragment = settingsActivity.H().g0(ViewIds.settingsContainer);
        // Screens that are not PrefFragment leave the current title unchanged.
        if (fragment != null && (fragment instanceof PrefFragment)) {
            ActionBar actionBar = settingsActivity.Q();
            if (actionBar != null) {
                actionBar.x(settingsActivity.getResources().getString(((PrefFragment) fragment).getTitleResId()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activitySettings);
        ActionBar actionBar = Q();
        if (actionBar != null) {
            actionBar.t(true);
        }
        // Added without the back stack, so the root screen is what remains when the stack empties.
        H().m().n(ViewIds.settingsContainer, new RootPreferencesFragment()).g();
        // Runs on every back-stack change, so the title follows both forward navigation and
        // popping.
        H().i(() -> updateTitle(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        l_2.e(menuItem, "item");
        if (menuItem.getItemId() == android.R.id.home) {
            // Home goes back one preference screen first; only at the root does it close the
            // activity.
            if (H().l0() != 0) {
                H().T0();
                return true;
            }
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
