/*
 * Handles push events. A new token is saved and then registration is sent again. Each data message
 * is routed by its "t" field. "h1" reloads flight tracking when any track is active, with a
 * 5-second window that drops close repeats. "h2" posts a notification, first loading the "dimg"
 * image through Glide when that URL is present. "h3" sends token registration again. The static
 * lastNotificationTime is the only state kept between messages.
 */
package app.facade;

import app.core.AppComponents;
import app.core.ColorRes;
import app.core.FlightApp;
import app.core.IconRes;
import app.core.StringIds;

import app.qualadex.FlightNotifier;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.solnenix.awfi.base.Activities.NotificationActivity;
import com.solnenix.awfi.base.Classes.AppInfo;
import com.solnenix.awfi.base.Classes.Logger;
import com.solnenix.awfi.base.Classes.PushRegistrationHelper;
import com.solnenix.awfi.base.Classes.SettingsStore2;

import java.util.Calendar;
import java.util.Map;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles push token changes and push data messages.
 */
public final class Updater {

    public static final Updater INSTANCE = new Updater();

    /**
     * Time in milliseconds of the last "h1" message that was acted on. It starts at 0, so the
     * first one always passes.
     */
    private static long lastNotificationTime;

    private Updater() {
    }

    /** Stores a new push token and triggers registration. */
    public final void onNewToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        // Persist the token and trigger (re)registration.
        SettingsStore2.accessor.setNotificationToken(token);
        // Saving the token comes before these calls, so registration and the resend of recent
        // notifications run after the new token is stored.
        PushRegistrationHelper.Companion.registerToken(null);
        PushRegistrationHelper.Companion.sendRecentNotifications(null);
    }

    /** Dispatches push data messages by their type. */
    public final void onMessageReceived(Map data, Context context) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(context, "context");
        // A missing or unknown "t" matches no branch, and the message is ignored.
        String type = (String) data.get("t");
        if (Intrinsics.areEqual("h1", type)) {
            handleChatMessage(data, context);
        } else if (Intrinsics.areEqual("h2", type)) {
            handleImageMessage(data, context);
        } else if (Intrinsics.areEqual("h3", type)) {
            PushRegistrationHelper.Companion.registerToken(null);
        }
    }

    private final void handleChatMessage(Map data, Context context) {

        final AppComponents.Companion companion = AppComponents.companion;

        final AppComponents instance = companion.getInstance();

        // When no flight is tracked, the chat message is not processed and the token is
        // registered again instead.
        if (instance.getTracker().hasActiveTracks()) {
            // messageId and timestampMillis are only used in the log lines below.
            String messageId = data.containsKey("a") ? (String) data.get("a") : "0";
            long timestampMillis = 0L;
            if (data.containsKey("ts")) {
                String timestampString = (String) data.get("ts");
                Intrinsics.checkNotNull(timestampString);
                // The "ts" value is taken as seconds: "12" gives 12000 ms. A non-numeric value
                // throws NumberFormatException.
                timestampMillis = Long.parseLong(timestampString) * 1000;
            }
            long now = Calendar.getInstance().getTimeInMillis();
            // Ignore messages arriving within 5 seconds of the previous one.
            if (now < lastNotificationTime + 5000L) {
                AppInfo.AppInfoHelper info = AppInfo.Companion;
                Logger.Companion.appendLog("Messaging", "onMessageReceived(RETURNED! a: " + messageId + ", ts: " + info.formatWithPattern(timestampMillis, true, "HH:mm:ss") + '[' + timestampMillis + "])");
                return;
            }
            // Updated only on messages that are processed. A dropped message does not push the
            // window later.
            lastNotificationTime = Calendar.getInstance().getTimeInMillis();
            AppInfo.AppInfoHelper appInfo = AppInfo.Companion;
            Logger.Companion.appendLog("Messaging", "onMessageReceived(a: " + messageId + ", ts: " + appInfo.formatWithPattern(timestampMillis, true, "HH:mm:ss") + '[' + timestampMillis + "])");
            companion.getInstance().getTracker().reload();
        } else {
            // With no active tracks, the message leads only to a new token registration.
            PushRegistrationHelper.Companion.registerToken(null);
        }
    }

    private final void handleImageMessage(Map data, Context context) {
        String imageUrl = (String) data.get("dimg");
        if (imageUrl != null && imageUrl.length() > 0) {
            FlightApp app = FlightApp.companion.getInstance();
            // Glide loads the image asynchronously. ImageTarget then shows the notification with
            // the bitmap, or without it if the load fails.
            Glide.with(app).asBitmap().load(imageUrl).into(new Updater.ImageTarget(data, context));
        } else {
            showNotification(data, null, context);
        }
    }

    /**
     * Keeps the message data and context so the Glide callbacks can build the notification later.
     */
    public static  final class ImageTarget extends CustomTarget<Bitmap> {
        final Map data;
        final Context context;

        ImageTarget(Map data, Context context) {
            this.data = data;
            this.context = context;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            Intrinsics.checkNotNullParameter(resource, "resource");
            Updater.dispatchNotification(Updater.INSTANCE, data, resource, context);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            // A failed image load falls back to the same notification without a picture.
            Updater.dispatchNotification(Updater.INSTANCE, data, null, context);
        }
    }

    /**
     * Static bridge used by ImageTarget to reach the private showNotification.
     */
    public static void dispatchNotification(final Updater updater, final Map map, final Bitmap bitmap, final Context context) {
        updater.showNotification(map, bitmap, context);
    }

    private final void showNotification(Map data, Bitmap bitmap, Context context) {
        // When messaging notifications are turned off, nothing is shown and recent notifications
        // are sent on instead.
        if (!SettingsStore2.accessor.isShowMessagingNotifications()) {
            PushRegistrationHelper.Companion.sendRecentNotifications(null);
            return;
        }
        String title = (String) data.get("tt");
        String message = (String) data.get("m");
        // Both null and empty titles fall back to the default string. A null message ends without
        // a notification, but an empty message is still shown.
        if (title == null || title.length() == 0) {
            title = context.getString(StringIds.defaultTitle);
        }
        String imageUrl = (String) data.get("dimg");
        if (message == null) {
            return;
        }
        String action1Text = (String) data.get("ac1tt");
        String action1Payload = (String) data.get("ac1url");
        String action2Text = (String) data.get("ac2tt");
        String action2Payload = (String) data.get("ac2url");
        FlightNotifier.channelSetup.ensureChannels();
        int iconId = IconRes.notificationIcon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel02");
        builder.setSmallIcon(iconId);
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("text", message);
        if (imageUrl != null && imageUrl.length() > 0) {
            intent.putExtra("img", imageUrl);
        }
        // An action is added only when both its text and its link are present. Either one alone is
        // dropped.
        if (action1Text != null && action1Payload != null) {
            intent.putExtra("a1t", action1Text);
            intent.putExtra("a1l", action1Payload);
        }
        if (action2Text != null && action2Payload != null) {
            intent.putExtra("a2t", action2Text);
            intent.putExtra("a2l", action2Payload);
        }
        // Request code 0 and an intent that differs only in extras give the same PendingIntent
        // each time. FLAG_UPDATE_CURRENT replaces its extras with this message's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, getPendingIntentFlags());
        // setDefaults(7) combines the sound (1), vibrate (2) and lights (4) defaults. Priority 0
        // is the default priority.
        builder.setTicker(message)
                .setWhen(Calendar.getInstance().getTimeInMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setChannelId("channel02")
                .setContentIntent(pendingIntent)
                .setCategory("status")
                .setPriority(0)
                .setColor(context.getResources().getColor(ColorRes.notificationColor))
                .setDefaults(7);
        // A loaded bitmap gets the big-picture style with the message as summary. Otherwise the
        // full message is shown in big-text style.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(bitmap).setBigContentTitle(title);
            builder.setStyle(style);
        } else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title);
            builder.setStyle(style);
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        Intrinsics.checkNotNullExpressionValue(notificationManagerCompat, "from(...)");
        // On API 33 and later, without the POST_NOTIFICATIONS grant (checkSelfPermission returns 0
        // when granted), nothing is posted.
        if (sdkVersion >= 33 && ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) {
        } else {
            // Every notification uses id 0, so a new message replaces the one shown before.
            notificationManagerCompat.notify(0, builder.build());
        }
    }

    /**
     * Does nothing when PushTokenFacade has no implementation.
     */
    public final void clearToken() {
        PushTokenFacade.INSTANCE.deleteToken();
    }

    private final int getPendingIntentFlags() {
            // FLAG_IMMUTABLE sets the PendingIntent's mutability, which Android 12 and later
            // require. FLAG_UPDATE_CURRENT keeps the extras current.
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
