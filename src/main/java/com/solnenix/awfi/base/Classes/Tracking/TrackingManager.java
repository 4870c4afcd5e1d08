/*
 * Keeps the app's list of tracked flights, holding a persistent TrackStore and an in-memory list
 * of FlightRecord objects, and tells registered FlightListener objects when tracks are added,
 * removed or changed. Flights are tracked and untracked one at a time, while reloadTracks fetches
 * fresh data for every visible track and forceReloadTracks refreshes tracks from locally held
 * settings. Both refresh paths feed applyFlightUpdates, which edits the shared in-memory records
 * in place, saves them and returns the ids that changed for notifyTracksChanged. Every listener
 * callback runs on a new thread, so listeners must not assume they are called on the caller's
 * thread.
 */
package com.solnenix.awfi.base.Classes.Tracking;

import app.facade.ErrorLoggerFacade;
import app.facade.Tracker;
import app.feature.AnalyticsTracker;

import android.os.Bundle;

import app.flight.api.FlightDataApi;
import app.flight.api.FlightInfo;

import app.core.AppComponents;
import app.core.FlightApp;

import app.qualadex.FlightListener;
import app.qualadex.FlightRecord;
import qualadex.TrackStore;

import com.solnenix.awfi.base.Activities.BoardActivity;
import com.solnenix.awfi.base.Classes.Logger;
import com.solnenix.awfi.base.Classes.PushRegistrationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.text.StringsKt;

public final class TrackingManager {
    /**
     * Null until loadTracks succeeds; each method that writes through it calls checkNotNull first
     * and throws if the store could not be opened.
     */
    private TrackStore trackStore;
    /**
     * In-memory records: replaced by a full store read in loadTracks and untrackFlight, appended
     * to in trackFlight, and edited in place by applyFlightUpdates.
     */
    private ArrayList tracks = new ArrayList();
    /**
     * Holds the map from the latest successful fetch; each success clears it and refills it.
     */
    private final HashMap dataItems = new HashMap();
    /**
     * Set while a fetch started by reloadTracks is pending, so that overlapping calls are dropped.
     */
    private boolean reloading;
    /**
     * Each notify method copies this list first, so listeners added or removed during delivery do
     * not disturb the loop.
     */
    private final ArrayList listeners = new ArrayList();

    /**
     * Told once whether a fetch started by reloadTracks succeeded (true) or failed with a status
     * or exception (false).
     */
    public abstract static class ReloadCallback {
        public abstract void onReloadFinished(boolean success);
    }

    public TrackingManager() {
        loadTracks();
    }

    /**
     * Returns the ids whose records were hidden or rewritten; ids with no tracked record are
     * skipped but trigger a resend of recent notifications at the end.
     */
    private final ArrayList applyFlightUpdates(ArrayList flightIds, Map dataItems) {
        ArrayList updatedIds = new ArrayList();
        boolean containsDeletedTrack = false;
        Iterator iterator = flightIds.iterator();

        while(iterator.hasNext()) {
            Object next = iterator.next();
            String id = (String)next;
            // An id missing from the map yields null, which the branch below treats as data that
            // is no longer available.
            FlightInfo fi = dataItems.containsKey(id) ? (FlightInfo)dataItems.get(id) : null;
            Intrinsics.checkNotNull(id);
            FlightRecord track = findTrack(id);
            if (track == null) {
                containsDeletedTrack = true;
            } else if (fi == null) {
                track.setVisible(false);
                TrackStore store = trackStore;
                Intrinsics.checkNotNull(store);
                store.save(track);
                updatedIds.add(id);
            } else {
                // The history timestamp wins when positive. For example update 100 and history 0
                // give 100, but update 100 and history 80 give 80, and a stored update timestamp
                // of 90 then makes the record be skipped.
                long timestamp = fi.getUpdateTimestamp();
                if (fi.getHistoryTimestamp() > 0L) {
                    timestamp = fi.getHistoryTimestamp();
                }

                // skip when nothing changed or the data is not newer than the stored track
                if (Intrinsics.areEqual(fi.getCity(), track.getCity()) && Intrinsics.areEqual(fi.getFlightNumber(), track.getFlightNumber()) && fi.getDepartureTimestamp() == track.getDepartureTimestamp() && fi.getArrivalTimestamp() == track.getArrivalTimestamp() && Intrinsics.areEqual(fi.getStatus(), track.getStatus()) && Intrinsics.areEqual(fi.getDate(), track.getDate()) && fi.isVisible() == track.isVisible() || timestamp <= track.getUpdateTimestamp()) {
                    continue;
                }

                // The record comes from this.tracks by reference, so these setters also change
                // what getTracks and findTrack return.
                track.setCity(fi.getCity());
                track.setFlightNumber(fi.getFlightNumber());
                track.setDepartureTimestamp(fi.getDepartureTimestamp());
                track.setArrivalTimestamp(fi.getArrivalTimestamp());
                track.setStatus(fi.getStatus());
                track.setDate(fi.getDate());
                track.setUpdateTimestamp(fi.getUpdateTimestamp());
                track.setVisible(fi.isVisible());
                track.setHistoryTimestamp(timestamp);
                TrackStore store = trackStore;
                Intrinsics.checkNotNull(store);
                store.save(track);
                updatedIds.add(id);
            }
        }

        if (containsDeletedTrack) {
            PushRegistrationHelper.Companion.sendRecentNotifications(null);
        }

        return updatedIds;
    }

    /**
     * Any failure while opening or reading is only printed, leaving tracks empty and possibly
     * trackStore null.
     */
    private final void loadTracks() {
        try {
            this.trackStore = new TrackStore(FlightApp.companion.getInstance());
            TrackStore store = trackStore;
            Intrinsics.checkNotNull(store);
            store.open();
            store = trackStore;
            Intrinsics.checkNotNull(store);
            this.tracks = store.getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recent notifications are resent before listeners are told, whereas notifyTrackRemoved
     * resends them after starting its threads.
     */
    private final void notifyTrackAdded(String flightId) {
        PushRegistrationHelper.Companion.sendRecentNotifications(null);
        ArrayList listenersCopy = new ArrayList();
        listenersCopy.addAll(listeners);
        Iterator iterator = listenersCopy.iterator();

        while(iterator.hasNext()) {
            FlightListener cb = (FlightListener)iterator.next();

            try {
                // One thread per listener means no delivery order among listeners, and a failure
                // to start a thread is ignored for that listener.
                Thread t = new Thread(() -> deliverTrackAdded(cb, flightId));
                t.start();
            } catch (Exception ignored) {
            }
        }

    }

    private static final void deliverTrackAdded(FlightListener cb, String flightId) {
        Intrinsics.checkNotNullParameter(cb, "$cb");
        Intrinsics.checkNotNullParameter(flightId, "$flightId");
        cb.onTrackAdded(flightId);
    }

    /**
     * Synchronized, unlike the other notify methods, because it is reached from both refresh
     * paths.
     */
    private final synchronized void notifyTracksChanged(ArrayList trackIds) {
        Logger.Companion.appendLog("TrackingManager", "onFlightTracksChanged(" + trackIds.size() + ")");
        ArrayList listenersCopy = new ArrayList();
        listenersCopy.addAll(listeners);
        Iterator iterator = listenersCopy.iterator();

        while(iterator.hasNext()) {
            FlightListener cb = (FlightListener)iterator.next();

            try {
                Thread t = new Thread(() -> deliverTracksChanged(cb, trackIds));
                t.start();
            } catch (Exception ignored) {
            }
        }

    }

    private static final void deliverTracksChanged(FlightListener cb, ArrayList flightTrackIds) {
        Intrinsics.checkNotNullParameter(cb, "$cb");
        Intrinsics.checkNotNullParameter(flightTrackIds, "$flightTrackIds");
        cb.onTracksChanged(flightTrackIds);
    }

    private final void notifyTrackRemoved(String flightId) {
        ArrayList listenersCopy = new ArrayList();
        listenersCopy.addAll(listeners);
        Iterator iterator = listenersCopy.iterator();

        while(iterator.hasNext()) {
            FlightListener cb = (FlightListener)iterator.next();

            try {
                Thread t = new Thread(() -> deliverTrackRemoved(cb, flightId));
                t.start();
            } catch (Exception ignored) {
            }
        }

        PushRegistrationHelper.Companion.sendRecentNotifications(null);
    }

    private static final void deliverTrackRemoved(FlightListener cb, String flightId) {
        Intrinsics.checkNotNullParameter(cb, "$cb");
        Intrinsics.checkNotNullParameter(flightId, "$flightId");
        cb.onTrackRemoved(flightId);
    }

    /**
     * Comparison is exact after lowercasing with the root locale, so "Arrived" matches but
     * "arrived late" does not. Departed and diverted words count as terminal as well as arrived
     * ones.
     */
    public final boolean isTerminalStatus(String status) {
        Intrinsics.checkNotNullParameter(status, "status");
        if (ArraysKt.contains((String[])(new String[]{"gelandet", "arrived", "geland"}), status.toLowerCase(Locale.ROOT))) {
            return true;
        } else if (ArraysKt.contains((String[])(new String[]{"gestartet", "departed", "vertrokken"}), status.toLowerCase(Locale.ROOT))) {
            return true;
        } else {
            return ArraysKt.contains((String[])(new String[]{"umgeleitet", "diverted", "omgeleid"}), status.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Does nothing when the id is already tracked, so a second call neither saves, notifies nor
     * logs an analytics event.
     */
    public final void trackFlight(FlightInfo flight) {
        Intrinsics.checkNotNullParameter(flight, "flight");
        if (!this.isTracked(flight.getId())) {
            long updateTimestamp = flight.getUpdateTimestamp();
            long historyTimestamp = updateTimestamp;
            if (flight.getHistoryTimestamp() > 0L) {
                historyTimestamp = flight.getHistoryTimestamp();
            }

            // The second constructor argument is passed as null, and the chosen history timestamp
            // goes last.
            FlightRecord track = new FlightRecord(flight.getId(), (String)null, flight.getDate(), flight.getDepartureTimestamp(), flight.getArrivalTimestamp(), flight.getStatus(), flight.getCity(), flight.getFlightNumber(), flight.isArrival(), flight.getUpdateTimestamp(), flight.isVisible(), historyTimestamp);
            TrackStore store = this.trackStore;
            Intrinsics.checkNotNull(store);
            store.save(track);
            // Appended directly rather than reread from the store, so the new record sits at the
            // end of the in-memory list.
            this.tracks.add(track);
            this.notifyTrackAdded(flight.getId());
            Bundle bundle = new Bundle();
            AnalyticsTracker tracker = AnalyticsTracker.instance;
            bundle.putString(tracker.getItemIdKey(), flight.getId());
            bundle.putString(tracker.getFlightNumberKey(), flight.getFlightNumber());
            bundle.putString(tracker.getDestinationKey(), flight.getCity());
            Tracker.INSTANCE.logEvent("trackFlight", bundle);
        }

    }

    /**
     * Does nothing for an id that is not tracked.
     */
    public final void untrackFlight(String flightId) {
        Intrinsics.checkNotNullParameter(flightId, "flightId");
        if (this.isTracked(flightId)) {
            TrackStore store = trackStore;
            Intrinsics.checkNotNull(store);
            store.remove(flightId);
            store = trackStore;
            Intrinsics.checkNotNull(store);
            // The whole list is reread from the store after removal, which replaces every
            // in-memory record object.
            this.tracks = store.getAll();
            this.notifyTrackRemoved(flightId);
            Bundle bundle = new Bundle();
            bundle.putString(AnalyticsTracker.instance.getItemIdKey(), flightId);
            Tracker.INSTANCE.logEvent("untrackFlight", bundle);
        }

    }

    /**
     * Null and a listener already present (by equals) are ignored, so each listener is stored
     * once.
     */
    public final void addListener(FlightListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    /**
     * Counts only visible tracks, so a list holding just hidden tracks returns false.
     */
    public final boolean hasActiveTracks() {
        return getActiveTracks().size() > 0;
    }

    /**
     * Uses data already held by the settings object instead of a network fetch.
     */
    public final synchronized void forceReloadTracks() {
        Logger.Companion.appendLog("TrackingManager", "dataLoaderForcedListUpdate()");
        ArrayList tracks = getTracks();
        ArrayList flightIds = new ArrayList();
        Map dataItems = new HashMap();
        Iterator iterator = tracks.iterator();

        while(iterator.hasNext()) {
            FlightRecord track = (FlightRecord)iterator.next();
            FlightInfo flight = AppComponents.companion.getInstance().getSettings().findById(track.getId());
            // Tracks with no local match are left out entirely, so unlike a network reload they
            // are not hidden.
            if (flight != null) {
                flightIds.add(flight.getId());
                dataItems.put(flight.getId(), flight);
            }
        }

        // Listeners are told nothing when no track had local data.
        if (!flightIds.isEmpty()) {
            ArrayList updatedIds = applyFlightUpdates(flightIds, dataItems);
            this.notifyTracksChanged(updatedIds);
        }

    }

    /**
     * Returns a new list, so callers can add or remove without touching the manager's list, though
     * the records inside are shared.
     */
    public final ArrayList getTracks() {
        ArrayList result = new ArrayList();
        result.addAll(tracks);
        return result;
    }

    /**
     * Searches a copy of the list; a comparison that throws skips that element and the search goes
     * on.
     */
    public final FlightRecord findTrack(String flightId) {
        Intrinsics.checkNotNullParameter(flightId, "flightId");
        ArrayList tracks = new ArrayList();
        tracks.addAll(this.tracks);
        Iterator iterator = tracks.iterator();

        while(iterator.hasNext()) {
            FlightRecord ft = (FlightRecord)iterator.next();

            try {
                if (Intrinsics.areEqual(ft.getId(), flightId)) {
                    return ft;
                }
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Builds a new list of the visible records in stored order.
     */
    public final ArrayList getActiveTracks() {
        ArrayList tracks = new ArrayList();
        Iterator iterator = this.tracks.iterator();

        while(iterator.hasNext()) {
            FlightRecord t = (FlightRecord)iterator.next();
            if (t.isVisible()) {
                tracks.add(t);
            }
        }

        return tracks;
    }

    /**
     * Unlike findTrack, a comparison that throws stops the search and the method returns false.
     */
    public final boolean isTracked(String flightId) {
        Intrinsics.checkNotNullParameter(flightId, "flightId");
        ArrayList tracks = new ArrayList();
        tracks.addAll(this.tracks);
        Iterator iterator = tracks.iterator();

        while(iterator.hasNext()) {
            FlightRecord ft = (FlightRecord)iterator.next();

            try {
                if (Intrinsics.areEqual(ft.getId(), flightId)) {
                    return true;
                }
            } catch (Exception ignored) {
                // a failing comparison ends the search
                break;
            }
        }

        return false;
    }

    public final synchronized void reload() {
        this.reloadTracks((ReloadCallback)null, false);
    }

    /**
     * When a fetch is already pending the call returns at once and its callback is never invoked.
     */
    public final synchronized void reloadTracks(ReloadCallback callback, boolean silent) {
        if (this.reloading) {
            return;
        }

        this.reloading = true;
        // Only visible tracks are fetched, so hidden tracks are never refreshed here.
        ArrayList trackIds = this.getActiveTracks();
        ArrayList ids = new ArrayList();
        Iterator iterator = trackIds.iterator();

        while(iterator.hasNext()) {
            FlightRecord t = (FlightRecord)iterator.next();
            ids.add(t.getId());
        }

        FlightDataApi.requests.fetchFlightsById(ids, new FlightDataApi.Requests.FlightMapCallback() {
            @Override
            public void onSuccess(Map dataItems) {
                Intrinsics.checkNotNullParameter(dataItems, "dataItems");
                // Runs when the fetch returns, outside this synchronized method, so the reloading
                // flag is the only guard against overlap.
                TrackingManager.this.dataItems.clear();
                TrackingManager.this.dataItems.putAll(dataItems);
                Logger.Companion.appendLog("TrackingManager", "pushToReloadReceived: onResult()");
                // The flag is cleared and the callback is told before updates are applied, so the
                // callback still sees the old record values.
                reloading = false;
                TrackingManager.ReloadCallback reloadCallback = callback;
                if (reloadCallback != null) {
                    reloadCallback.onReloadFinished(true);
                }

                // Ids absent from the returned map end up hidden by applyFlightUpdates.
                ArrayList updatedIds = applyFlightUpdates(ids, dataItems);
                notifyTracksChanged(updatedIds);
                // Silent reloads skip the follow-up board refresh that runs half a second later on
                // a Timer thread.
                if (!silent) {
                    (new Timer()).schedule(new ReloadTimerTask(), 500L);
                }

            }

            @Override
            public void onStatusError(int status, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                Logger.Companion.appendLog("TrackingManager", "pushToReloadReceived: apiError(): code: " + status + " message: " + message);
                reloading = false;
                TrackingManager.ReloadCallback reloadCallback = callback;
                if (reloadCallback != null) {
                    reloadCallback.onReloadFinished(false);
                }

                // A silent reload fails without showing any prompt.
                if (!silent) {
                    AppComponents.companion.getInstance().getFlightService().showTimeoutPrompt();
                }

            }

            @Override
            public void onFailure(Exception e) {
                boolean reportable;
                try {
                    if (e != null) {
                        // IOExceptions are left out of error reporting; a null exception is
                        // neither reported nor treated as an IOException.
                        reportable = !(e instanceof IOException);
                        if (reportable) {
                            ErrorLoggerFacade.INSTANCE.logException(e);
                        }
                    }
                } catch (Exception ignored) {
                }

                Logger.LoggerCompanion logger = Logger.Companion;
                logger.appendLog("TrackingManager", "pushToReloadReceived: onError() " + e);
                reloading = false;
                TrackingManager.ReloadCallback reloadCallback = callback;
                if (reloadCallback != null) {
                    reloadCallback.onReloadFinished(false);
                }

                if (!silent) {
                    // An IOException shows a retry prompt and queues a background reload, while
                    // any other failure, including a null one, is shown as a parse error.
                    if (e instanceof IOException) {
                        AppComponents.companion.getInstance().getFlightService().showRetryPrompt();
                        PullToReloadWorker.Companion.enqueue();
                    } else {
                        AppComponents.companion.getInstance().getFlightService().showParseError(e);
                    }

                }
            }
        });
    }

    public final void removeListener(FlightListener listener) {
        // Removes the listener when present; null also reaches remove, which finds nothing because
        // addListener never stores null.
        if (listener == null || listeners.contains(listener)) {
           TypeIntrinsics.asMutableCollection(listeners).remove(listener);
        }

    }

    /**
     * Only the first character of the status is uppercased, using German rules, so "gelandet"
     * becomes "Gelandet", and an empty status stays empty.
     */
    public final String formatTemplate(String string, FlightRecord track, String displayDefaultTime, String displayStatusTime, String displayLoadTime) {
        Intrinsics.checkNotNullParameter(string, "string");
        Intrinsics.checkNotNullParameter(track, "track");
        Intrinsics.checkNotNullParameter(displayDefaultTime, "displayDefaultTime");
        Intrinsics.checkNotNullParameter(displayStatusTime, "displayStatusTime");
        Intrinsics.checkNotNullParameter(displayLoadTime, "displayLoadTime");
        String status = track.getStatus();
        if (status.length() > 0) {
            String first = status.substring(0, 1);
            Intrinsics.checkNotNullExpressionValue(first, "substring(...)");
            Locale locale = Locale.GERMAN;
            Intrinsics.checkNotNullExpressionValue(locale, "GERMAN");
            String upperFirst = first.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperFirst, "toUpperCase(...)");
            status = upperFirst + status.substring(1);
        }

        // Placeholders are replaced case-sensitively in a fixed order, so a placeholder inside an
        // earlier value, such as "_NTIME_" inside a city name, is replaced too. For example
        // "_FLNO_ _COMMENT_" with flight AB1 and status "gelandet" gives "AB1 Gelandet".
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(string, "_FLNO_", track.getFlightNumber(), false), "_CITY_", track.getCity(), false), "_NTIME_", displayDefaultTime, false), "_ETIME_", displayStatusTime, false), "_LTIME_", displayLoadTime, false), "_COMMENT_", status, false);
    }

    public static final class ReloadTimerTask extends TimerTask {
        ReloadTimerTask() {}

        @Override
        public void run() {
            // Runs on the Timer thread and asks the settings to reload only while the board screen
            // is active.
            if (BoardActivity.Companion.isActive()) {
                AppComponents.companion.getInstance().getSettings().reloadIfStale();
            }
        }
    }
}
