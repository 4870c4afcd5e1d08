/*
 * Runs as a WorkManager job that retries pending push updates until the settings report none left.
 * startWork wraps startUpdate in a future. There, each of two updates starts only if its pending
 * flag is set and is otherwise marked done at once: token registration for messages and sending
 * recent notifications for flights. Both callbacks and startUpdate itself call completeIfDone,
 * which sets the result once both done flags are true. schedulePushUpdate enqueues the job under
 * one unique name, and onStopped enqueues it again while updates remain pending.
 */
package com.solnenix.awfi.base.Classes;

import android.content.Context;
import android.os.Build;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

import app.core.FlightApp;
import kotlin.Unit;

public final class PushNotificationRegistrationUpdateWorker extends ListenableWorker {

    public static final Companion Companion = new Companion();
    /**
     * primaryDone covers message token registration and secondaryDone the flight notifications;
     * both must be true before a result is set.
     */
    private boolean primaryDone;
    private boolean secondaryDone;

    public static final class Companion {
        private Companion() {
        }

        public final void schedulePushUpdate() {
            // A network connection is required; low battery and low storage don't hold the job
            // back.
            Constraints.Builder constraintsBuilder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(false);
            if (Build.VERSION.SDK_INT >= 24) {
                constraintsBuilder.setRequiresStorageNotLow(false);
            }
            Constraints constraints = constraintsBuilder.build();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PushNotificationRegistrationUpdateWorker.class);
            // With linear backoff the waits grow by 60 s per attempt, for example 60 s, 120 s and
            // then 180 s after successive retries.
            builder.setBackoffCriteria(BackoffPolicy.LINEAR, 60000L, TimeUnit.MILLISECONDS);
            builder.setConstraints(constraints);
            builder.addTag("updatePushJob");
            WorkManager workManagerInstance = WorkManager.getInstance(FlightApp.companion.getInstance());
            // A job already waiting or running under this name is kept, so a failure reported
            // while the job runs doesn't cancel it; the job then retries with its backoff.
            workManagerInstance.enqueueUniqueWork("updatePushJob", ExistingWorkPolicy.KEEP, builder.build());
        }
    }

    public PushNotificationRegistrationUpdateWorker(Context applicationContext, WorkerParameters params) {
        super(applicationContext, params);
    }

    private static final Unit startUpdate(final PushNotificationRegistrationUpdateWorker pushNotificationRegistrationUpdateWorker, final CallbackToFutureAdapter.Completer completer) {
        // Both updates are started before either has finished, so they can complete in either
        // order.
        if (SettingsStore2.accessor.isNeedsPushRegistrationUpdateMessages()) {
            PushRegistrationHelper.Companion.registerToken(() -> onPrimaryDone(pushNotificationRegistrationUpdateWorker, completer));
        } else {
            pushNotificationRegistrationUpdateWorker.primaryDone = true;
        }
        if (SettingsStore2.accessor.isNeedsPushRegistrationUpdateFlights()) {
            PushRegistrationHelper.Companion.sendRecentNotifications(() -> onSecondaryDone(pushNotificationRegistrationUpdateWorker, completer));
        } else {
            pushNotificationRegistrationUpdateWorker.secondaryDone = true;
        }
        // When neither update was pending, this call finishes the job at once; otherwise the
        // callbacks finish it later.
        pushNotificationRegistrationUpdateWorker.completeIfDone(completer);
        return Unit.INSTANCE;
    }

    private static final void onPrimaryDone(PushNotificationRegistrationUpdateWorker pushNotificationRegistrationUpdateWorker, CallbackToFutureAdapter.Completer completer) {
        pushNotificationRegistrationUpdateWorker.primaryDone = true;
        pushNotificationRegistrationUpdateWorker.completeIfDone(completer);
    }

    private static final void onSecondaryDone(PushNotificationRegistrationUpdateWorker pushNotificationRegistrationUpdateWorker, CallbackToFutureAdapter.Completer completer) {
        pushNotificationRegistrationUpdateWorker.secondaryDone = true;
        pushNotificationRegistrationUpdateWorker.completeIfDone(completer);
    }

    // Once both steps reported back: succeeds when no update is pending anymore, else retries
    private final synchronized void completeIfDone(CallbackToFutureAdapter.Completer completer) {
        if (this.secondaryDone && this.primaryDone) {
            // For example, if registration ran but the messages flag is still set, the result is
            // retry and the backoff schedules another run.
            completer.set(!SettingsStore2.accessor.isNeedsPushRegistrationUpdateMessages() && !SettingsStore2.accessor.isNeedsPushRegistrationUpdateFlights() ? ListenableWorker.Result.success() : ListenableWorker.Result.retry());
        }
    }

    @Override
    public void onStopped() {
        // The job is enqueued again only while one of the updates is still pending.
        if (SettingsStore2.accessor.isNeedsPushRegistrationUpdateMessages() || SettingsStore2.accessor.isNeedsPushRegistrationUpdateFlights()) {
            Companion.schedulePushUpdate();
        }
    }

    @Override
    public ListenableFuture startWork() {
        // The future completes when completeIfDone sets a result on the completer.
        ListenableFuture future = CallbackToFutureAdapter.getFuture(completer -> startUpdate(this, completer));
        return future;
    }
}
