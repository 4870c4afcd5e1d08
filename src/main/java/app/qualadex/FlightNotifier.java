/*
 * Builds and posts the app's status-bar notifications for tracked flights and for tracking errors,
 * and keeps the Android notification channels they use in place. notifyFlights clears the error
 * notification and then rebuilds one notification per flight id from the tracker's record. The
 * three public error methods each pass a fixed code to one shared builder, which skips a code that
 * matches the last one shown. Every builder first asks ChannelSetup to ensure the channels on
 * Android O and later. The last error code lives in SettingsStore2, and cancelAll resets it.
 */
package app.qualadex;

import app.core.AppComponents;
import app.core.ColorRes;
import app.core.FlightApp;
import app.core.IconRes;
import app.core.StringIds;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.solnenix.awfi.base.Activities.FlightActivity;
import com.solnenix.awfi.base.Activities.SplashActivity;
import com.solnenix.awfi.base.Classes.AppInfo;
import com.solnenix.awfi.base.Classes.SettingsStore2;
import com.solnenix.awfi.base.Classes.Tracking.TrackingService;

import java.util.ArrayList;
import java.util.Calendar;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class FlightNotifier {
    /**
     * Shared by all instances, so the channel check stored in SettingsStore2 applies app-wide
     * rather than per notifier.
     */
    public static final ChannelSetup channelSetup = new ChannelSetup(null);
    // Request code of the error notification's intents, also used as its notification id
    private final int requestCode;

    public FlightNotifier() {
        requestCode = 11;
    }

    /**
     * Equal flight ids always give the same id, so posting a flight again replaces its earlier
     * notification and cancelFlight can find it without stored state.
     */
    private final int notificationId(String flightId) {
        return flightId.hashCode();
    }

    /**
     * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent rather than
     * keeping stale ones, and FLAG_IMMUTABLE keeps receivers from changing the intent.
     */
    private final int pendingIntentFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    private final NotificationCompat.WearableExtender createWearableExtender() {
        return new NotificationCompat.WearableExtender();
    }

    /**
     * Renders the drawable centred on a square of backgroundColor, 64dp on a side, then crops it
     * to a circle. The inset is half the space the scale leaves free. At a density of 2 the side
     * is 128px, and a scale of 0.7 gives (128 - 89.6) / 2 = 19.2, rounded to 19. The icon is then
     * drawn within 19..109 on both axes.
     */
    private final Bitmap createIconBitmap(int iconResId, int backgroundColor, Integer iconTint, float iconScale) {
        FlightApp.Companion companion = FlightApp.companion;
        Drawable icon = ResourcesCompat.getDrawable(companion.getInstance().getResources(), iconResId, companion.getInstance().getTheme());
        // A null tint leaves the drawable's own colours unchanged.
        if (iconTint != null) {
            icon.setTint(iconTint.intValue());
        }
        int sizePx = AppInfo.Companion.dpToPixels(64, companion.getInstance());
        float insetPx = (sizePx - (sizePx * iconScale)) / 2;
        int insetPxInt = MathKt.roundToInt(insetPx);
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        icon.setBounds(insetPxInt, insetPxInt, sizePx - insetPxInt, sizePx - insetPxInt);
        icon.draw(canvas);
        return toCircleBitmap(bitmap);
    }

    /**
     * Masks the bitmap with an anti-aliased oval that fills its bounds. The input bitmap is
     * recycled, so callers must not use it after this returns.
     */
    private final Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the oval's coverage matters here. With SRC_IN, the source bitmap is kept only where
        // the oval was drawn.
        paint.setColor(-65536);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Sets the default notification sound, a vibration pattern of a 100 ms wait and then 500 ms of
     * vibration, and an LED that is on for 500 ms and off for 3000 ms. These apply to builds that
     * do not use channels.
     */
    private final void applyAlertDefaults(NotificationCompat.Builder builder) {
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{100L, 500L});
        FlightApp.Companion companion = FlightApp.companion;
        builder.setLights(companion.getInstance().getResources().getColor(ColorRes.notificationLight), 500, 3000);
    }

    /**
     * Shows at most one error notification, always under id requestCode, so each new error
     * replaces the previous one. The code picks the text: 23 gives the retry prompt, 25 gives the
     * load error, and any other code gives the parsing text only when the exception message is
     * exactly "Parsing Error". Otherwise it falls back to the load error. A repeat of the last
     * shown code is dropped until cancelAll resets the stored id.
     */
    private final void showErrorNotification(int shortCodeVoice, Exception loadExc) {
        SettingsStore2.Accessor settings = SettingsStore2.accessor;
        if (!settings.isTrackingNotifyOnError()) return;
        if (settings.getLastNotificationErrorId() == shortCodeVoice) return;
        // The code is stored before anything is posted, so a code is suppressed next time even if
        // building this notification fails.
        settings.setLastNotificationErrorId(shortCodeVoice);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelSetup.ensureChannels();
        }
        FlightApp.Companion companion = FlightApp.companion;
        Context context = companion.getInstance();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel01");
        builder.setSmallIcon(IconRes.errorSmallIcon);
        Intent launchIntent = new Intent(companion.getInstance(), SplashActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setPackage(companion.getInstance().getPackageName());
        // Tapping the notification starts the app through its launcher entry rather than opening a
        // specific screen.
        PendingIntent splashPendingIntent = PendingIntent.getActivity(companion.getInstance(), 0, launchIntent, pendingIntentFlags());

        String errorText;
        switch (shortCodeVoice) {
            case 23:
                errorText = companion.getInstance().getString(StringIds.retryPromptMessage);
                break;
            case 25:
                errorText = companion.getInstance().getString(StringIds.loadErrorMessage);
                break;
            default:
                if (loadExc != null && "Parsing Error".equals(loadExc.getMessage())) {
                    errorText = companion.getInstance().getString(StringIds.parsingErrorMessage);
                } else {
                    errorText = companion.getInstance().getString(StringIds.loadErrorMessage);
                }
                break;
        }

        builder.setTicker(errorText)
                .setWhen(Calendar.getInstance().getTimeInMillis())
                .setChannelId("channel01")
                .setContentTitle(companion.getInstance().getString(StringIds.errorNotificationTitle))
                .setContentText(errorText)
                .setContentIntent(splashPendingIntent)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setColor(companion.getInstance().getResources().getColor(ColorRes.notificationLight))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(errorText).setBigContentTitle(companion.getInstance().getString(StringIds.errorNotificationTitle)));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Intent retryIntent = new Intent(companion.getInstance(), TrackingService.class);
        retryIntent.putExtra("action", "retryPullToReload");
        retryIntent.setPackage(companion.getInstance().getPackageName());
        // The retry action sends an intent to TrackingService. It shares requestCode with the
        // browser action, but one PendingIntent is for a service and the other for an activity, so
        // they stay distinct.
        PendingIntent retryPendingIntent = PendingIntent.getService(companion.getInstance(), requestCode, retryIntent, pendingIntentFlags());
        builder.addAction(IconRes.retryActionIcon, companion.getInstance().getString(StringIds.retryAction), retryPendingIntent);

        // Only the retry prompt (code 23) gets a second action, which opens a web search made of a
        // URL string resource joined with "+" and the device manufacturer.
        if (shortCodeVoice == 23) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(companion.getInstance().getString(StringIds.manufacturerSearchUrl) + "+" + Build.MANUFACTURER));
            PendingIntent browserPendingIntent = PendingIntent.getActivity(companion.getInstance(), requestCode, browserIntent, pendingIntentFlags());
            builder.addAction(0, companion.getInstance().getString(StringIds.manufacturerHelpAction), browserPendingIntent);
        }

        applyAlertDefaults(builder);

        NotificationManagerCompat manager = NotificationManagerCompat.from(companion.getInstance());
        manager.notify(requestCode, builder.build());
    }

    /**
     * Builds one flight's notification from its tracker record. Nothing is posted if the tracker
     * has no record for the id. A record whose status is terminal gets no end-date lines and gains
     * a cancel action. Any other record gets end-date text in its bodies and an end label as its
     * ticker.
     */
    private final void showFlightNotification(String flightId) {
        int notifyId = notificationId(flightId);
        AppComponents.Companion appComponents = AppComponents.companion;
        var tracker = appComponents.getInstance().getTracker();
        FlightRecord record = tracker.findTrack(flightId);
        if (record == null) return;

        FlightApp.Companion companion = FlightApp.companion;
        String eventType = companion.getInstance().getString(record.isArrival() ? StringIds.arrivalEventTitle : StringIds.departureEventTitle);
        String actionLabel = companion.getInstance().getString(record.isArrival() ? StringIds.arrivalLabel : StringIds.departureLabel);

        String airportLabel = "";
        // An empty status leaves the label empty, so neither text gets a status line. The label
        // prefers a timed label, then the label of a final status, then the raw status string.
        if (record.getStatus().length() > 0) {
            if (record.getArrivalTimestamp() != 0L) {
                airportLabel = companion.getInstance().getString(record.isArrival() ? StringIds.arrivalAirportTimedLabel : StringIds.departureAirportTimedLabel);
            } else if (tracker.isTerminalStatus(record.getStatus())) {
                airportLabel = companion.getInstance().getString(record.isArrival() ? StringIds.arrivalKnownAirportLabel : StringIds.departureKnownAirportLabel);
            } else {
                airportLabel = record.getStatus();
            }
        }

        // The same terminal check also chooses the airport label above, so a finished flight
        // without an arrival timestamp shows the known-airport label.
        boolean finished = tracker.isTerminalStatus(record.getStatus());
        String endDate = "";
        String endDateLabel = "";
        if (!finished) {
            endDateLabel = companion.getInstance().getString(record.isArrival() ? StringIds.arrivalEndLabel : StringIds.departureEndLabel);
            endDate = companion.getInstance().getString(StringIds.endDateText);
        }

        // Multi-line text for the expanded view, single-line text for the collapsed one
        String baseSub = actionLabel;
        String secondSub = actionLabel;

        if (airportLabel.length() != 0) {
            baseSub = baseSub + "\n" + airportLabel;
            secondSub = secondSub + " \u2013 " + airportLabel;
        }

        if (endDate.length() != 0) {
            baseSub = baseSub + "\n" + endDate;
            secondSub = secondSub + " \u2013 " + endDate;
        }

        // For an unfinished arrival with status "Delayed", no arrival timestamp and a non-terminal
        // status, the label is "Delayed". The expanded text is then the action label, "Delayed"
        // and the end date on three lines, and the collapsed text joins them with en dashes. A
        // finished flight reaches this line with no end label, so its ticker becomes the event
        // title, an en dash and the collapsed text.
        if (endDateLabel.length() == 0) {
            endDateLabel = eventType + " \u2013 " + secondSub;
        }

        AppInfo.AppInfoHelper appInfo = AppInfo.Companion;
        // Record times are in seconds and are multiplied by 1000 to get the milliseconds that
        // formatClock and setWhen expect.
        String timeEvent = appInfo.formatClock(record.getArrivalTimestamp() * 1000L, SettingsStore2.accessor.isGermanTime());
        String timeSched = appInfo.formatClock(record.getDepartureTimestamp() * 1000L, SettingsStore2.accessor.isGermanTime());
        String timeEst = appInfo.formatClock(record.getUpdateTimestamp() * 1000L, SettingsStore2.accessor.isGermanTime());

        // All four texts are filled through the same template formatter, using the same scheduled,
        // event and estimated clock strings.
        String titleText = tracker.formatTemplate(eventType, record, timeSched, timeEvent, timeEst);
        String tickerText = tracker.formatTemplate(endDateLabel, record, timeSched, timeEvent, timeEst);
        String expandedText = tracker.formatTemplate(baseSub, record, timeSched, timeEvent, timeEst);
        String summaryText = tracker.formatTemplate(secondSub, record, timeSched, timeEvent, timeEst);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelSetup.ensureChannels();
        }
        Context context = companion.getInstance();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel01");
        NotificationCompat.WearableExtender wearableExtender = createWearableExtender();
        // False here lets every repost of a flight sound and vibrate again, not just the first
        // post.
        builder.setOnlyAlertOnce(false);
        builder.setWhen(record.getHistoryTimestamp() * 1000L);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        applyAlertDefaults(builder);

        Intent detailIntent = new Intent(companion.getInstance(), FlightActivity.class);
        detailIntent.putExtra("flightId", flightId);
        detailIntent.setPackage(companion.getInstance().getPackageName());
        // Using the per-flight id as the request code keeps each flight's PendingIntent separate.
        // Otherwise, since matching ignores extras, every flight would share one intent carrying
        // the last flightId.
        PendingIntent detailPendingIntent = PendingIntent.getActivity(companion.getInstance(), notifyId, detailIntent, pendingIntentFlags());
        builder.setContentIntent(detailPendingIntent);

        builder.setTicker(tickerText);
        builder.setContentTitle(titleText);
        builder.setContentText(summaryText);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(expandedText).setBigContentTitle(titleText));
        // Arrivals and departures are bundled into separate notification groups.
        builder.setGroup(record.isArrival() ? "com.example.app.grpArrival" : "com.example.app.grpDeparture");
        builder.setChannelId("channel01");

        if (finished) {
            Intent cancelIntent = new Intent(companion.getInstance(), TrackingService.class);
            cancelIntent.putExtra("action", "cancelTrack");
            // The record's own id is sent, not the flightId argument used for the lookup and the
            // request code.
            cancelIntent.putExtra("flightId", record.getId());
            cancelIntent.setPackage(companion.getInstance().getPackageName());
            PendingIntent cancelPendingIntent = PendingIntent.getService(companion.getInstance(), notifyId, cancelIntent, pendingIntentFlags());
            builder.addAction(IconRes.cancelActionIcon, companion.getInstance().getString(StringIds.cancelTrackAction), cancelPendingIntent);

            // The same cancel intent is added a second time as a wearable-only action. It is
            // marked as not available offline because it needs the service on the phone.
            NotificationCompat.Action cancelAction = new NotificationCompat.Action.Builder(IconRes.cancelWearActionIcon, companion.getInstance().getString(StringIds.cancelTrackAction), cancelPendingIntent)
                    .extend(new NotificationCompat.Action.WearableExtender().setAvailableOffline(false))
                    .build();
            wearableExtender.addAction(cancelAction);
        }

        int accent;
        int smallIcon;
        int largeIconRes;
        Bitmap largeIcon;
        if (record.isArrival()) {
            accent = companion.getInstance().getResources().getColor(ColorRes.arrivalAccent);
            smallIcon = IconRes.arrivalSmallIcon;
            largeIconRes = IconRes.arrivalLargeIcon;
            // Both branches draw the large icon at 70% of the circle, on the accent colour, with
            // the same tint.
            largeIcon = createIconBitmap(largeIconRes, accent, -1, 0.7f);
            wearableExtender.setContentIcon(largeIconRes);
        } else {
            accent = companion.getInstance().getResources().getColor(ColorRes.departureAccent);
            smallIcon = IconRes.departureSmallIcon;
            largeIconRes = IconRes.departureLargeIcon;
            largeIcon = createIconBitmap(largeIconRes, accent, -1, 0.7f);
            wearableExtender.setContentIcon(largeIconRes);
        }

        builder.setColor(accent);
        builder.setSmallIcon(smallIcon);
        builder.setLargeIcon(largeIcon);
        wearableExtender.setHintHideIcon(true);
        builder.extend(wearableExtender);

        NotificationManagerCompat manager = NotificationManagerCompat.from(companion.getInstance());
        // From Android 13 onward, the notification is posted only when POST_NOTIFICATIONS is
        // granted. Otherwise it is built and silently dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(companion.getInstance(), Manifest.permission.POST_NOTIFICATIONS) == 0) {
            manager.notify(notifyId, builder.build());
        }
    }

    /**
     * Elements must be Strings, because the cast is checked only as each element is read. An empty
     * list just clears the error notification and its stored code.
     */
    public final void notifyFlights(ArrayList flightIds) {
        cancelAll();
        for (String flightId : (ArrayList<String>) flightIds) {
            showFlightNotification(flightId);
        }
    }

    /**
     * Removes only the error notification, not flight notifications. Resetting the stored code
     * lets the next error show again even if it repeats the last one.
     */
    public final void cancelAll() {
        SettingsStore2.accessor.setLastNotificationErrorId(0);
        NotificationManagerCompat manager = NotificationManagerCompat.from(FlightApp.companion.getInstance());
        manager.cancel(requestCode);
    }

    /**
     * Stops tracking before removing the notification, using the same hash id that
     * showFlightNotification posted under.
     */
    public final void cancelFlight(String flightId) {
        AppComponents.companion.getInstance().getTracker().untrackFlight(flightId);
        int notifyId = notificationId(flightId);
        NotificationManagerCompat manager = NotificationManagerCompat.from(FlightApp.companion.getInstance());
        manager.cancel(notifyId);
    }

    public final void showRetryPrompt() {
        showErrorNotification(23, null);
    }

    public final void showTimeoutPrompt() {
        showErrorNotification(25, null);
    }

    public final void showParseError(Exception exception) {
        showErrorNotification(24, exception);
    }

    public static final class ChannelSetup {
        /**
         * Public entry point that ignores its argument and delegates to the private no-argument
         * constructor.
         */
        public ChannelSetup(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Creates a channel only for the two known ids; any other id returns without doing
         * anything. Both channels get the notification sound, vibration and the shared light
         * colour. channel01 gets a higher importance value than channel02. Errors from the system
         * service are swallowed, so a failed creation is never reported.
         */
        private final void createChannel(String channelId) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }
            FlightApp.Companion companion = FlightApp.companion;
            NotificationManager manager = (NotificationManager) companion.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            NotificationChannel channel = null;
            if (Intrinsics.areEqual(channelId, "channel01") || Intrinsics.areEqual(channelId, "channel02")) {
                if (Intrinsics.areEqual(channelId, "channel01")) {
                    channel = new NotificationChannel(channelId, companion.getInstance().getString(StringIds.channel01Name), 4);
                } else if (Intrinsics.areEqual(channelId, "channel02")) {
                    channel = new NotificationChannel(channelId, companion.getInstance().getString(StringIds.channel02Name), 3);
                }
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setContentType(4).setUsage(5).build());
                channel.enableVibration(true);
                channel.setLightColor(companion.getInstance().getResources().getColor(ColorRes.notificationLight));
                channel.enableLights(true);
                if (Intrinsics.areEqual(channelId, "channel01")) {
                    channel.setImportance(4);
                } else if (Intrinsics.areEqual(channelId, "channel02")) {
                    channel.setImportance(3);
                }
            }
            if (channel == null) {
                return;
            }
            try {
                manager.createNotificationChannel(channel);
            } catch (Exception e) {
            }
        }

        private final void createDefaultChannels() {
            createChannel("channel01");
            createChannel("channel02");
        }

        // Recreates the channels whenever the OS version is newer than at the last setup
        public final void ensureChannels() {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < Build.VERSION_CODES.O) return;
            int lastVersion = SettingsStore2.accessor.getLastNotificationChannelSetup();
            if (lastVersion < sdkVersion) {
                createDefaultChannels();
            }
            SettingsStore2.accessor.setLastNotificationChannelSetup(sdkVersion);
        }

        private ChannelSetup() {
        }
    }
}
