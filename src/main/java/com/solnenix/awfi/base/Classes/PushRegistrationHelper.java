/*
 * Registers the device's notification token with the subscription service, once for messaging
 * notifications and once for recently tracked flights. Each public method does nothing when the
 * stored token is empty. Otherwise it sets a pending-update flag in SettingsStore2, calls
 * SubscriptionApi, and passes a listener. The listener clears that flag on success; on an error or
 * exception it schedules a worker update and leaves the flag set. The caller's optional Runnable
 * runs after each outcome.
 */
package com.solnenix.awfi.base.Classes;

import app.facade.Analytics;

import app.core.AppComponents;

import app.flight.api.SubscriptionApi;

import app.qualadex.FlightRecord;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class PushRegistrationHelper {
   public static final PushRegistrationHelper.PushRegistrationHelperCompanion Companion = new PushRegistrationHelper.PushRegistrationHelperCompanion();

   public static final class PushRegistrationHelperCompanion {
      private PushRegistrationHelperCompanion() {
      }

      private final void enqueueWorkerUpdate() {
         PushNotificationRegistrationUpdateWorker.Companion.schedulePushUpdate();
      }

      public final void registerToken(Runnable runnable) {
         // An empty token means the device has nothing to register, so no flag is set and the
         // Runnable never runs.
         if (SettingsStore2.accessor.getNotificationToken().length() != 0) {
            // The flag is set before the request, so it stays true unless a success reply clears
            // it.
            SettingsStore2.accessor.setNeedsPushRegistrationUpdateMessages(true);
            boolean showMessaging = SettingsStore2.accessor.isShowMessagingNotifications();
            SubscriptionApi.Companion.setMessagingSubscription(
               SettingsStore2.accessor.getUniqId(),
               SettingsStore2.accessor.getNotificationToken(),
               Analytics.INSTANCE.getBuildNumber(),
               showMessaging,
               Calendar.getInstance().getTimeInMillis(),
               new PushRegistrationHelper.PushRegistrationHelperCompanion.RegisterCallback(runnable)
            );
         }
      }

      public final void sendRecentNotifications(Runnable runnable) {
         if (SettingsStore2.accessor.getNotificationToken().length() != 0) {
            SettingsStore2.accessor.setNeedsPushRegistrationUpdateFlights(true);
            ArrayList recentIds = new ArrayList();
            // The tracker's list is untyped; each element is cast to FlightRecord.
            ArrayList records = AppComponents.companion.getInstance().getTracker().getTracks();
            // Only records from the last 36 hours (field 10 is Calendar.HOUR).
            Calendar cutoff = Calendar.getInstance();
            // If it is now 18:00, the cutoff is 06:00 the previous day.
            cutoff.add(10, -36);
            for (Object item : records) {
               FlightRecord record = (FlightRecord)item;
               Calendar recordTime = Calendar.getInstance();
               // getTimestamp is treated as seconds and converted to milliseconds for Calendar.
               recordTime.setTimeInMillis(record.getTimestamp() * 1000);
               // after is strict, so a record stamped exactly at the cutoff is left out.
               if (recordTime.after(cutoff)) {
                  recentIds.add(record.getId());
               }
            }

            // An empty id list is still sent when no record is recent.
            SubscriptionApi.Companion.setFlightSubscription(
               SettingsStore2.accessor.getUniqId(),
               SettingsStore2.accessor.getNotificationToken(),
               Analytics.INSTANCE.getBuildNumber(),
               recentIds,
               Calendar.getInstance().getTimeInMillis(),
               new PushRegistrationHelper.PushRegistrationHelperCompanion.SendCallback(runnable)
            );
         }
      }

      /**
       * Both failure paths behave the same: they hand the work to the scheduled worker and then
       * run the Runnable.
       */
      public static final class RegisterCallback extends SubscriptionApi.Companion.MessagingSubscriptionListener {
         final Runnable runnable;

         RegisterCallback(Runnable runnable) {
            this.runnable = runnable;
         }

         @Override
         public void onError(int code, String message) {
            // needsPushRegistrationUpdateMessages stays true here, marking the registration as
            // still pending.
            PushRegistrationHelper.Companion.enqueueWorkerUpdate();
            if (this.runnable != null) {
               this.runnable.run();
            }
         }

         @Override
         public void onException(Exception e) {
            PushRegistrationHelper.Companion.enqueueWorkerUpdate();
            if (this.runnable != null) {
               this.runnable.run();
            }
         }

         @Override
         public void onSuccess() {
            // The messages flag is cleared only on this path.
            SettingsStore2.accessor.setNeedsPushRegistrationUpdateMessages(false);
            if (this.runnable != null) {
               this.runnable.run();
            }
         }
      }

      /**
       * Same as RegisterCallback, but for the flight subscription and its own flag.
       */
      public static final class SendCallback extends SubscriptionApi.Companion.FlightSubscriptionListener {
         final Runnable runnable;

         SendCallback(Runnable runnable) {
            this.runnable = runnable;
         }

         @Override
         public void onError(int code, String message) {
            PushRegistrationHelper.Companion.enqueueWorkerUpdate();
            if (this.runnable != null) {
               this.runnable.run();
            }
         }

         @Override
         public void onException(Exception e) {
            PushRegistrationHelper.Companion.enqueueWorkerUpdate();
            if (this.runnable != null) {
               this.runnable.run();
            }
         }

         @Override
         public void onSuccess() {
            // The flights flag is cleared only on this path.
            SettingsStore2.accessor.setNeedsPushRegistrationUpdateFlights(false);
            if (this.runnable != null) {
               this.runnable.run();
            }
         }
      }
   }
}
