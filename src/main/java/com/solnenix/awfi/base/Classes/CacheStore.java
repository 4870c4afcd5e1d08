/*
 * Reloads the default settings once after a delay on the main thread while auto reload is on and
 * the store is active. updateSchedule reads the setting and interval: it re-posts the task when
 * the interval changed, or cancels it when reload is off or the store is inactive. After the task
 * runs, scheduled stays true, so another post needs restart or a changed interval. refreshIfDue
 * records when each reload happened.
 */
package com.solnenix.awfi.base.Classes;

import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

import app.core.AppComponents;

public final class CacheStore {

    public static final Companion Companion = new Companion();
    private boolean active;
    private long delayMillis;
    private long lastRefreshTime;
    private boolean scheduled;
    /**
     * This Handler runs the posted task on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task = () -> runTask(this);

    public static final class Companion {
        private Companion() {
        }
    }

    private final void cancelTask() {
        if (this.scheduled) {
            // Resetting delayMillis to 0 tells restart that there is nothing to reschedule.
            this.delayMillis = 0L;
            this.handler.removeCallbacks(this.task);
            this.scheduled = false;
        }
    }

    private static final void runTask(CacheStore cacheStore) {
        cacheStore.refreshIfDue();
    }

    private final void schedule(long delayMillis) {
        if (this.scheduled) {
            // Only one post is pending at a time; a call made while one is scheduled keeps the
            // existing delay.
            return;
        }
        this.scheduled = true;
        this.delayMillis = delayMillis;
        this.handler.postDelayed(this.task, delayMillis);
    }

    // Reloads the data only while a run is scheduled and auto reload is active
    private final void refreshIfDue() {
        if (!this.scheduled || !this.active) {
            return;
        }
        this.lastRefreshTime = Calendar.getInstance().getTimeInMillis();
        AppComponents.companion.getInstance().getSettings().loadDefault();
    }

    public final long getLastRefreshTime() {
        return this.lastRefreshTime;
    }

    public final void restart() {
        // The delay is read before cancelTask resets it to 0.
        long delay = this.delayMillis;
        cancelTask();
        if (delay != 0) {
            schedule(delay);
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void updateSchedule() {
        SettingsStore2.Accessor accessor = SettingsStore2.accessor;
        if (accessor.isQuicksettingAutoReload() && this.active) {
            long autoReloadInterval = accessor.getAutoReloadInterval();
            // An unchanged interval leaves the pending post untouched.
            if (this.delayMillis != autoReloadInterval) {
                cancelTask();
                schedule(autoReloadInterval);
                return;
            }
            return;
        }
        cancelTask();
    }
}
