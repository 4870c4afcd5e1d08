package services;

import android.app.Activity;
import android.content.Context;

import platform.AnalyticsApi;

/**
 * App and Play-services information. It serves as the Analytics facade's implementation: the
 * facade's members map onto these (the version name is getSdkVersion); it has no region, so that
 * stays null.
 */
public interface AppInfoProvider extends AnalyticsApi {
    String getPackageName();

    int getVersionCode();

    void initializeFirebase(Context context);

    void resolvePlayServices(Activity activity);

    String getPlayServicesStatus();

    @Override
    String getSdkVersion();

    @Override
    default String getAppVersion() {
        return getSdkVersion();
    }

    @Override
    default int getBuildNumber() {
        return getVersionCode();
    }

    @Override
    default void initialize(Context context) {
        initializeFirebase(context);
    }

    @Override
    default void attachActivity(Activity activity) {
        resolvePlayServices(activity);
    }

    @Override
    default String getRegion() {
        return null;
    }
}
