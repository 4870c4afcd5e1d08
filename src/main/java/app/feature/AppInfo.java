/*
 * Answers app-identity queries with fixed values and wraps Google Play services checks. Both Play
 * services methods check availability against the FlightApp application instance, not the passed
 * activity. resolvePlayServices uses the activity only to host an error dialog, and
 * getPlayServicesStatus turns the status code into a readable label.
 */
package app.feature;

import android.app.Activity;
import android.content.Context;

import app.core.FlightApp;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;

import kotlin.jvm.internal.Intrinsics;

import services.AppInfoProvider;

public final class AppInfo implements AppInfoProvider {
    public static final AppInfo instance = new AppInfo();

    private AppInfo() {
    }

    @Override
    public String getPackageName() {
        return "com.example.awfi";
    }

    @Override
    public int getVersionCode() {
        return 156;
    }

    @Override
    public void initializeFirebase(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Has to run before code here reads the default Firebase app, such as
        // AnalyticsKt.getAnalytics.
        FirebaseApp.initializeApp(context);
    }

    @Override
    public void resolvePlayServices(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Any exception from the check or the dialog is swallowed, so the caller carries on with
        // no dialog.
        try {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(FlightApp.companion.getInstance());
            // Zero means available. Only a non-zero status the user can act on gets a dialog, and
            // the trailing 0 is the request code passed with it.
            if (status > 0 && GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, status, 0);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public String getPlayServicesStatus() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(FlightApp.companion.getInstance());
        if (status == 0) {
            return "SUCCESS";
        }
        if (status == 1) {
            return "SERVICE_MISSING";
        }
        if (status == 2) {
            return "SERVICE_VERSION_UPDATE_REQUIRED";
        }
        if (status == 3) {
            return "SERVICE_DISABLED";
        }
        // Codes outside the named set come back as their decimal text; for example, status 7
        // returns "7".
        if (status != 9) {
            return status != 18 ? String.valueOf(status) : "SERVICE_UPDATING";
        }
        return "SERVICE_INVALID";
    }

    @Override
    public String getSdkVersion() {
        return "5.3.36";
    }
}
