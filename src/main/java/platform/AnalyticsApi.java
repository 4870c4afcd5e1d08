package platform;

import android.app.Activity;
import android.content.Context;

/**
 * App and platform-services information: version name and build number, start-up of the services
 * and the check for them on an activity.
 */
public interface AnalyticsApi {
    String getAppVersion();

    int getBuildNumber();

    void initialize(Context context);

    void attachActivity(Activity activity);

    /**
     * In AppInfoProvider this is the version name that getAppVersion returns.
     */
    String getSdkVersion();

    String getRegion();
}
