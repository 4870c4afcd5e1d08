/*
 * Lazily builds and holds one instance each of the settings, cache, helper and tracking stores,
 * the flight notifier and the time ticker. Each sits behind a synchronized getter that creates it
 * on the first call and returns the same object afterwards. A listener, which FlightApp adds to
 * the tracker, passes changed flight ids on to the notifier. Creating the ticker also registers a
 * minute-tick receiver, which on the full and half hour refreshes settings and dispatches the
 * ticker. The shared instance is reached through the companion, which asks FlightApp for its
 * components.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solnenix.awfi.base.Classes.CacheStore;
import com.solnenix.awfi.base.Classes.HelperStore;
import com.solnenix.awfi.base.Classes.SettingsStore;
import com.solnenix.awfi.base.Classes.Tracking.TrackingManager;

import app.qualadex.FlightListener;
import app.qualadex.FlightNotifier;
import app.ui.util.TimeTicker;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Calendar;

public final class AppComponents {
 
    /**
     * Built once when the class loads; the public marker constructor only forwards to the private
     * one.
     */
    public static final Companion companion = new Companion(null);
    private SettingsStore settings;
    private CacheStore cache;
    private TrackingManager trackingStore;
    private FlightNotifier flightService;
    private TimeTicker timeTicker;
    private HelperStore helper;
    /**
     * The notifier is fetched on every change rather than captured, so the first change creates it
     * if setUp has not run yet.
     */
    private final FlightListener listener = new FlightListener(){
        @Override
        public void onTracksChanged(ArrayList<String> flightIds) {
            Intrinsics.checkNotNullParameter(flightIds, "flightIds");
            // Any exception from notifying is swallowed, so it does not travel back to the tracker
            // that reported the change.
            try {
                getFlightService().notifyFlights(flightIds);
            } catch (Exception e) {
                // ignore
            }
        }
    };
    
    public final synchronized FlightListener getListener() {
        return listener;
    }

    /**
     * Synchronized so concurrent first calls, for example from the tick thread and the main
     * thread, create only one store; every getter below follows the same pattern.
     */
    public final synchronized SettingsStore getSettings() {
        if (settings == null) {
            settings = new SettingsStore();
        }
        
        SettingsStore settingsStore = settings;
        // This check cannot fail, because the field was assigned just above under the same lock
        // and no method here sets it back to null.
        Intrinsics.checkNotNull(settingsStore);
        return settingsStore;
    }

    public final synchronized CacheStore getCache() {
        if (cache == null) {
            cache = new CacheStore();
        }

        CacheStore cacheStore = cache;
        Intrinsics.checkNotNull(cacheStore);
        return cacheStore;
    }

    public final synchronized TimeTicker getTimeTicker() {
        if (timeTicker == null) {
            timeTicker = new TimeTicker();
            // The receiver is registered only when the ticker is first created, so repeated calls
            // add no second receiver; the system delivers TIME_TICK only to receivers registered
            // at runtime, never to ones declared in the manifest.
            FlightApp.companion.getInstance().registerReceiver(new TimeTickReceiver(), new IntentFilter("android.intent.action.TIME_TICK"));
        }

        TimeTicker timeTicker = this.timeTicker;
        Intrinsics.checkNotNull(timeTicker);
        return timeTicker;
    }

    /**
     * Builds every service once, so the minute tick receiver is registered before the board opens.
     */
    public final void setUp() {
        getSettings();
        getCache();
        getTracker();
        getFlightService();
        getTimeTicker();
        getHelper();
    }

    /**
     * Starts a board load; the store ignores the call while a load is running.
     */
    public final void refresh() {
        getSettings().loadDefault();
    }

    public final synchronized HelperStore getHelper() {
        if (helper == null) {
            helper = new HelperStore();
        }

        HelperStore localHelper = helper;
        Intrinsics.checkNotNull(localHelper);
        return localHelper;
    }

    public final synchronized TrackingManager getTracker() {
        if (trackingStore == null) {
            trackingStore = new TrackingManager();
        }

        TrackingManager trackingManager = this.trackingStore;
        Intrinsics.checkNotNull(trackingManager);
        return trackingManager;
    }

    public final synchronized FlightNotifier getFlightService() {
        if (flightService == null) {
            flightService = new FlightNotifier();
        }
        
        FlightNotifier flightNotifier = flightService;
        Intrinsics.checkNotNull(flightNotifier);
        return flightNotifier;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }

        /**
         * Holds no instance of its own: it returns FlightApp's lazily created components, so every
         * caller shares that one object.
         */
        public final synchronized AppComponents getInstance() {
            return FlightApp.companion.getInstance().getComponents();
        }
    }

    private final class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            AppComponents owner = AppComponents.this;
            // onReceive runs on the main thread, so each tick starts a new thread and the refresh
            // work stays off it.
            new Thread(() -> handleTick(owner)).start();
        }

        private void handleTick(AppComponents owner) {
            Intrinsics.checkNotNullParameter(owner, "this$0");

            try {
                // Ticks arrive once a minute, so each of minute 0 and minute 30 fires once per hour.
                int minute = Calendar.getInstance().get(Calendar.MINUTE);
                // only acts on the full and the half hour
                switch (minute) {
                    case 0:
                    case 30:
                        // Settings are reached through the companion rather than through owner. At
                        // 14:30, for example, minute is 30, so the refresh runs and then the
                        // ticker dispatches; at 14:31 nothing happens.
                        AppComponents.companion.getInstance().getSettings().refresh();
                        owner.getTimeTicker().dispatch();
                        break;
                }
            } catch (Exception e) {
                // A failure is printed and this tick ends; the next minute's tick checks again.
                e.printStackTrace();
            }
        }
    }
}
