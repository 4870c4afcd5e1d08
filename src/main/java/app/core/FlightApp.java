/*
 * Sets up the process-wide application. It records the running instance statically and installs
 * MultiDex before anything else runs. In onCreate it wires each facade to its feature, initialises
 * analytics, publishes two launcher shortcuts and connects the tracker to the flight notifier. It
 * then registers push messaging again when the app version changed or a one-time upgrade flag asks
 * for it, sets up the notifier's channels and starts messaging. AppComponents is created lazily
 * through getComponents and reached from anywhere through the companion.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.solnenix.awfi.base.Activities.SearchActivity;
import com.solnenix.awfi.base.Activities.TrackingManagementActivity;
import com.solnenix.awfi.base.Classes.PushRegistrationHelper;
import com.solnenix.awfi.base.Classes.SettingsStore2;
import com.solnenix.awfi.compat.MessagingService;

import app.qualadex.FlightNotifier;
import app.facade.ActivityFacade;
import app.facade.Analytics;
import app.facade.ErrorLoggerFacade;
import app.facade.MapFragmentFacade;
import app.facade.PushTokenFacade;
import app.facade.Tracker;
import app.feature.AnalyticsTracker;
import app.feature.AppInfo;
import app.feature.CrashlyticsErrorReporter;
import app.feature.HCaptchaVerifier;
import app.feature.MapFragmentFactory;
import app.feature.PlatformInfo;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Objects;

public class FlightApp extends Application {

    /**
     * Set from the constructor, so it points to the Application the system creates as soon as that
     * object exists.
     */
    private static FlightApp instance;
    public static final Companion companion = new Companion(null);
    private AppComponents components;

    public FlightApp() {
        FlightApp.instance = this;
    }

    public static final FlightApp getInstance() {
        return FlightApp.instance;
    }
    
    public static final void setInstance(FlightApp instance) { 
        FlightApp.instance = instance; 
    }

    /**
     * One-time upgrade step. A stored value of 0 sets both push-registration flags and raises the
     * value to 1; on later launches the check sees 1 and skips.
     */
    private void initSettings() {
        int i = SettingsStore2.accessor.getH2fUpgradePreparation();
        
        if (i < 1) {
            SettingsStore2.accessor.setNeedsPushRegistrationUpdateFlights(true);
            SettingsStore2.accessor.setNeedsPushRegistrationUpdateMessages(true);
            SettingsStore2.accessor.setH2fUpgradePreparation(1);
        }
    }

    private void createShortcuts() {
        // ShortcutManager exists only from API 25 (N_MR1), so older devices get no shortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            if (shortcutManager != null) {
                Intent intent = new Intent(getApplicationContext(), TrackingManagementActivity.class);
                // The intent is limited to this app's own package, and ShortcutInfo requires every
                // shortcut intent to carry an action, hence VIEW.
                intent.setPackage(getApplicationContext().getPackageName());
                intent.setAction("android.intent.action.VIEW");
                ShortcutSupport.init();
                ShortcutInfo.Builder builder = ShortcutFactory.createShortcutBuilder(this, "trackingmanagement")
                        .setShortLabel(getString(StringIds.trackingManagementLabel))
                        .setIcon(Icon.createWithResource(this, IconRes.trackingManagement))
                        .setIntent(intent);
                Intrinsics.checkNotNullExpressionValue(builder, "setIntent(...)");
                Intent intent2 = new Intent(getApplicationContext(), SearchActivity.class);
                intent2.setPackage(getApplicationContext().getPackageName());
                intent2.setAction("android.intent.action.VIEW");
                ShortcutSupport.init();
                ShortcutInfo.Builder builder2 = ShortcutFactory.createShortcutBuilder(this, "flightsearch")
                        .setShortLabel(getString(StringIds.flightSearchLabel))
                        .setIcon(Icon.createWithResource(this, IconRes.flightSearch))
                        .setIntent(intent2);
                Intrinsics.checkNotNullExpressionValue(builder2, "setIntent(...)");
                ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
                shortcuts.add(builder.build());
                shortcuts.add(builder2.build());
                // Replaces any dynamic shortcuts already published with exactly these two, so
                // repeated launches do not pile up duplicates.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Intrinsics.checkNotNullParameter(base, "base");
        super.attachBaseContext(base);

        try {
            // MultiDex has to be installed here, before onCreate and before classes from secondary
            // dex files load; a failure is printed rather than stopping start-up.
            androidx.multidex.MultiDex.install(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the single AppComponents under the lock; AppComponents.companion.getInstance
     * reaches the components through here.
     */
    public final synchronized AppComponents getComponents() {
        if (components == null) {
            components = new AppComponents();
        }

        AppComponents appComponents = components;
        Intrinsics.checkNotNull(appComponents);
        return appComponents;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Joins each facade to its feature before anything goes through them.
        Analytics.INSTANCE.setImplementation(AppInfo.instance);
        Tracker.INSTANCE.setImplementation(AnalyticsTracker.instance);
        ErrorLoggerFacade.INSTANCE.setImplementation(CrashlyticsErrorReporter.instance);
        MapFragmentFacade.INSTANCE.setImplementation(MapFragmentFactory.instance);
        ActivityFacade.INSTANCE.setImplementation(HCaptchaVerifier.instance);
        PushTokenFacade.INSTANCE.setImplementation(MessagingService.Companion);
        Analytics.INSTANCE.initialize(this);
        SettingsStore2.accessor.applyAnalytics();
        createShortcuts();
        // Adds the components' listener to the tracker, so changed flight ids reach the flight
        // notifier.
        AppComponents.companion.getInstance().getTracker().addListener(AppComponents.companion.getInstance().getListener());
        String version = Analytics.INSTANCE.getAppVersion();
        // Objects.equals compares null as a value. A stored null against a non-null version counts
        // as a change, so the new version is saved and the token and recent notifications are sent
        // again.
        if (!Objects.equals(version, SettingsStore2.accessor.getRegisteredMessagingVersion())) {
            SettingsStore2.accessor.setRegisteredMessagingVersion(version);
            PushRegistrationHelper.Companion.registerToken(null);
            PushRegistrationHelper.Companion.sendRecentNotifications(null);
        }

        FlightNotifier.channelSetup.ensureChannels();
      
        // A messaging start-up failure is logged and does not abort the rest of onCreate.
        try {
            PlatformInfo.instance.initializeMessaging();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs before the flag checks below, so the launch that performs the upgrade step already
        // sees both flags set.
        initSettings();

        if (SettingsStore2.accessor.isNeedsPushRegistrationUpdateMessages()) {
            PushRegistrationHelper.Companion.registerToken(null);
        }

        if (SettingsStore2.accessor.isNeedsPushRegistrationUpdateFlights()) {
            PushRegistrationHelper.Companion.sendRecentNotifications(null);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }

        /**
         * Returns the instance the constructor recorded. Only when none exists yet does it build a
         * FlightApp, whose constructor records itself.
         */
        public final synchronized FlightApp getInstance() {
            if (FlightApp.getInstance() == null) {
                FlightApp.setInstance(new FlightApp());
            }

            FlightApp flightApp = FlightApp.getInstance();
            Intrinsics.checkNotNull(flightApp);
            return flightApp;
        }
    }
}
