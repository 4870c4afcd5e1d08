package com.solnenix.awfi.base.Classes;

import android.speech.tts.TextToSpeech;

import java.util.ArrayList;

import app.core.AppComponents;
import app.core.FlightApp;
import app.flight.api.FlightInfo;
import app.ui.util.ArrivalDiffer;
import app.ui.util.TaskCallback;

/**
 * The auto-read helper. While refresh callbacks are registered (auto-read is on), every board
 * refresh reads out with TextToSpeech the summary of each flight that ArrivalDiffer reports as new
 * or changed. Where speech can't start, refresh is marked inactive and the callbacks run; they
 * switch auto-read off.
 */
public final class HelperStore {

    /**
     * Kept in adding order; the first added starts auto-read and the last removed stops it.
     */
    private final ArrayList<RefreshCallback> callbacks = new ArrayList<>();
    private final ArrivalDiffer differ = new ArrivalDiffer();
    // Summaries that arrive before the speech engine is ready are read once it is.
    private final ArrayList<String> pending = new ArrayList<>();
    private boolean refreshActive = true;
    private TextToSpeech speech;
    private boolean speechReady;
    private int engineCount;
    /**
     * The settings store calls this on each board refresh between start and stop.
     */
    private final TaskCallback listener = new TaskCallback() {
        @Override
        public void execute() {
            readChanges();
        }
    };

    public interface RefreshCallback {
        void run();
    }

    public final synchronized boolean isRefreshActive() {
        return this.refreshActive;
    }

    public final synchronized void setRefreshActive(boolean active) {
        this.refreshActive = active;
    }

    /**
     * The first callback starts auto-read: the board as shown now becomes the baseline, so only
     * later changes are read out.
     */
    public final synchronized void addRefreshCallback(RefreshCallback callback) {
        // A null or an already added callback changes nothing, so each callback is run at most
        // once per failure.
        if (callback == null || this.callbacks.contains(callback)) {
            return;
        }
        this.callbacks.add(callback);
        if (this.callbacks.size() == 1) {
            start();
        }
    }

    // Removing the last callback stops auto-read and releases the speech engine.
    public final synchronized void removeRefreshCallback(RefreshCallback callback) {
        this.callbacks.remove(callback);
        // Without a running engine there is nothing to stop, so removing an unknown callback from
        // an empty list is harmless.
        if (this.callbacks.isEmpty() && this.speech != null) {
            stop();
        }
    }

    private void start() {
        SettingsStore store = AppComponents.companion.getInstance().getSettings();
        this.differ.clear();
        this.differ.updateSnapshot(new ArrayList(store.getArrivals()), new ArrayList(store.getDepartures()));
        store.addListener(this.listener);
        this.speechReady = false;
        // Each engine gets a new number, so an init result from an engine released by stop is told
        // apart from the current one.
        final int engine = ++this.engineCount;
        this.speech = new TextToSpeech(FlightApp.companion.getInstance(), status -> onSpeechInit(engine, status));
    }

    private void stop() {
        AppComponents.companion.getInstance().getSettings().removeListener(this.listener);
        this.pending.clear();
        this.differ.clear();
        this.speechReady = false;
        this.speech.shutdown();
        this.speech = null;
    }

    private synchronized void onSpeechInit(int engine, int status) {
        // An engine that was shut down in the meantime is ignored.
        if (engine != this.engineCount || this.speech == null) {
            return;
        }
        if (status != TextToSpeech.SUCCESS) {
            fail();
            return;
        }
        this.speechReady = true;
        // The copy is read because speak can fail, run the callbacks and so stop auto-read, which
        // clears the pending list.
        ArrayList<String> texts = new ArrayList<>(this.pending);
        this.pending.clear();
        for (String text : texts) {
            // After a failed speak the loop ends; the engine may already be released.
            if (!speak(text)) {
                return;
            }
        }
    }

    private synchronized void readChanges() {
        // Nothing is read once auto-read is off.
        if (this.callbacks.isEmpty()) {
            return;
        }
        SettingsStore store = AppComponents.companion.getInstance().getSettings();
        ArrayList changes = this.differ.filterChanges(new ArrayList(store.getArrivals()), new ArrayList(store.getDepartures()));
        for (Object change : changes) {
            String text = ((FlightInfo) change).getSummary();
            if (!this.speechReady) {
                this.pending.add(text);
            } else if (!speak(text)) {
                return;
            }
        }
    }

    private boolean speak(String text) {
        // QUEUE_ADD reads the summaries one after another instead of cutting off the one being
        // read.
        if (this.speech.speak(text, TextToSpeech.QUEUE_ADD, null, null) == TextToSpeech.ERROR) {
            fail();
            return false;
        }
        return true;
    }

    private void fail() {
        this.refreshActive = false;
        // Iterates a copy because a callback may remove itself while it runs.
        for (RefreshCallback callback : new ArrayList<>(this.callbacks)) {
            callback.run();
        }
    }
}
