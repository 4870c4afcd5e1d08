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

import app.qualadex.FlightNotifier;
import app.services.Analytics;
import app.services.Updater;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Application entry point; also keeps a static reference to itself for code without a Context.
 */
public class FlightApp extends Application {

    private static FlightApp instance;
    public static final Companion companion = new Companion(null);
    private AppComponents components;

    /**
     * The system creates the Application, so setting the static here makes it available before
     * onCreate runs.
     */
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
     * One-time step: while the stored marker is below 1, both push re-registration flags are set,
     * then the marker moves to 1 so this never repeats.
     */
    private void initSettings() {
        int i = SettingsStore2.Accessor.getH2fUpgradePreparation();
        
        if (i < 1) {
            SettingsStore2.Accessor.setNeedsPushRegistrationUpdateFlights(true);
            SettingsStore2.Accessor.setNeedsPushRegistrationUpdateMessages(true);
            SettingsStore2.Accessor.setH2fUpgradePreparation(1);
        }
    }

    private void createShortcuts() {
        // ShortcutManager exists only from API 25, so older devices get no shortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            if (shortcutManager != null) {
                Intent intent = new Intent(getApplicationContext(), TrackingManagementActivity.class);
                // Restricting the intent to this package keeps the shortcut from resolving to
                // another app.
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
                // Replaces the whole dynamic set each start, so the same two ids never pile up as
                // duplicates.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Intrinsics.checkNotNullParameter(base, "base");
        super.attachBaseContext(base);

        // A runtime failure here is only logged, so startup continues even if this call throws.
        try {
            c0.a_2.l(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily builds the component container once per application instance.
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
        Analytics.INSTANCE.start(this);
        SettingsStore2.Accessor.applyAnalytics();
        createShortcuts();
        // Must run after Analytics starts and shortcuts exist; it links tracker updates to
        // notification delivery.
        AppComponents.companion.getInstance().getTracker().addListener(AppComponents.companion.getInstance().getListener());
        String version = Analytics.INSTANCE.getAppVersion();
        // Registers the push token again only when the app version differs from the stored one,
        // including the first run, where the stored value may be null.
        if (!Objects.equals(version, SettingsStore2.Accessor.getRegisteredMessagingVersion())) {
            SettingsStore2.Accessor.setRegisteredMessagingVersion(version);
            PushRegistrationHelper.Companion.registerToken();
            PushRegistrationHelper.Companion.sendRecentNotifications();
        }

        // Channels must exist before any notification is posted on newer Android versions.
        FlightNotifier.channelSetup.createChannels();
      
        // An update check failure is logged and does not abort the rest of onCreate.
        try {
            Updater.Companion.checkForUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Has to run before the flag checks below, so the one-time preparation step can set them
        // on the same start.
        initSettings();

        if (SettingsStore2.Accessor.isNeedsPushRegistrationUpdateFlights()) {
            PushRegistrationHelper.Companion.registerToken();
        }

        if (SettingsStore2.Accessor.isNeedsPushRegistrationUpdateMessages()) {
            PushRegistrationHelper.Companion.sendRecentNotifications();
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }

        /**
         * Falls back to constructing a FlightApp if none is set; such an instance has no base
         * context from the system.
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
