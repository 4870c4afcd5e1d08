package com.solnenix.awfi.base.Classes.Tracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.AppComponents;

/**
 * Runs the actions of the flight notifications (see FlightNotifier): extra action
 * "retryPullToReload" reloads the tracked flights, "cancelTrack" with extra flightId stops
 * tracking that flight and removes its notification. The service stops itself after each action.
 */
public final class TrackingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or an unknown action only stops the service.
        String action = intent != null ? intent.getStringExtra("action") : null;
        if ("retryPullToReload".equals(action)) {
            AppComponents.companion.getInstance().getTracker().reload();
        } else if ("cancelTrack".equals(action)) {
            String flightId = intent.getStringExtra("flightId");
            if (flightId != null) {
                AppComponents.companion.getInstance().getFlightService().cancelFlight(flightId);
            }
        }
        // Stops only if no newer start command has arrived since this one.
        stopSelf(startId);
        // Not restarted with a null intent after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
