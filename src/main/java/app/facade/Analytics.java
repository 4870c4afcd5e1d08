/*
 * A singleton AnalyticsApi that forwards each call to an implementation set by setImplementation.
 * Methods that return strings give "" when there is no implementation or it returns null.
 * getBuildNumber gives 0 in that case, and the void methods do nothing.
 */
package app.facade;

import android.app.Activity;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import platform.AnalyticsApi;

public final class Analytics implements AnalyticsApi {

    /**
     * Static, so the implementation set through INSTANCE applies to every caller. It is not
     * volatile.
     */
    private static AnalyticsApi implementation;

    public static final Analytics INSTANCE = new Analytics();

    private Analytics() {
    }

    @Override
    public String getAppVersion() {
        AnalyticsApi impl = implementation;
        String appVersion = impl != null ? impl.getAppVersion() : null;
        // Turns both "no implementation" and a null result into "", so callers never get null.
        return appVersion != null ? appVersion : "";
    }

    @Override
    public int getBuildNumber() {
        AnalyticsApi impl = implementation;
        // 0 here cannot be told apart from a real build number of 0.
        return impl != null ? impl.getBuildNumber() : 0;
    }

    @Override
    public void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AnalyticsApi impl = implementation;
        if (impl != null) {
            impl.initialize(context);
        }
    }

    @Override
    public void attachActivity(Activity activity)
    {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AnalyticsApi impl = implementation;
        if (impl != null) {
            impl.attachActivity(activity);
        }
    }

    @Override
    public String getSdkVersion() {
        AnalyticsApi impl = implementation;
        String sdkVersion = impl != null ? impl.getSdkVersion() : null;
        return sdkVersion != null ? sdkVersion : "";
    }

    @Override
    public String getRegion() {
        AnalyticsApi impl = implementation;
        String region = impl != null ? impl.getRegion() : null;
        return region != null ? region : "";
    }

    /**
     * Replaces any earlier implementation, and later calls go to the new one.
     */
    public final void setImplementation(AnalyticsApi implementation) {
        Intrinsics.checkNotNullParameter(implementation, "implementation");
        Analytics.implementation = implementation;
    }
}
