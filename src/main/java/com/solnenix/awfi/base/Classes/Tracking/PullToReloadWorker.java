package com.solnenix.awfi.base.Classes.Tracking;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.AppComponents;
import app.core.FlightApp;

/**
 * Reloads the tracked flights once a network is connected again, after a reload failed offline.
 */
public final class PullToReloadWorker extends Worker {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Unique work: while one reload waits for the network, a further call adds nothing.
         */
        public final void enqueue() {
            // The work runs only while a network is connected.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PullToReloadWorker.class)
                    .setConstraints(constraints)
                    .addTag("pullToReloadJob")
                    .build();
            // KEEP leaves a waiting request in place and drops the new one; the unique name and
            // the tag are the same string.
            WorkManager.getInstance(FlightApp.companion.getInstance()).enqueueUniqueWork("pullToReloadJob", ExistingWorkPolicy.KEEP, request);
        }
    }

    public PullToReloadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Silent: a failure here neither posts the error again nor enqueues another run, so a
        // server that stays unreachable is not polled in a loop.
        AppComponents.companion.getInstance().getTracker().reloadTracks(null, true);
        // Always success, so WorkManager never retries this run.
        return Result.success();
    }
}
