/*
 * Hosts a stack of preference screens, starting from a root screen that is placed in the container
 * on create. A back-stack listener refreshes the action bar title after each push or pop. The Up
 * button pops one level, or closes the activity when the root screen is showing.
 */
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

import kotlin.jvm.internal.Intrinsics;

public final class SettingsActivity extends AppCompatActivity {
    // Shows the title of the preference screen currently on top.
    private static final void updateTitle(SettingsActivity settingsActivity) {
        Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
        Fragment fragment = settingsActivity.getSupportFragmentManager().findFragmentById(ViewIds.settingsContainer);
        // A fragment that is not a PrefFragment leaves the current title unchanged.
        if (fragment != null && (fragment instanceof PrefFragment)) {
            ActionBar actionBar = settingsActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(settingsActivity.getResources().getString(((PrefFragment) fragment).getTitleResId()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activitySettings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The root screen is not added to the back stack, so a back-stack count of zero means the
        // root is on screen.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.settingsContainer, new RootPreferencesFragment()).commit();
        getSupportFragmentManager().addOnBackStackChangedListener(() -> updateTitle(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        if (menuItem.getItemId() == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
            // After finish the item still goes to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
