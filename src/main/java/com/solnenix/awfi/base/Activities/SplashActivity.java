/*
 * Sets up and refreshes the shared app components, then opens the board screen and finishes, so
 * the splash screen does not stay on the back stack.
 */
package com.solnenix.awfi.base.Activities;

import app.core.AppComponents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppComponents.companion.getInstance().setUp();
        AppComponents.companion.getInstance().refresh();
        Intent intent = new Intent(this, BoardActivity.class);
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
    }
}
