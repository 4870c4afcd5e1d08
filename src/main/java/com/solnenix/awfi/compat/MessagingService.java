package com.solnenix.awfi.compat;

import app.facade.Updater;

import com.solnenix.awfi.base.Classes.SettingsStore2;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kotlin.jvm.internal.Intrinsics;

import platform.PushTokenApi;

/**
 * The push service: hands new tokens and received data messages to Updater.
 */
public final class MessagingService extends FirebaseMessagingService {

    public static final Companion Companion = new Companion();

    @Override
    public void onNewToken(String token) {
        // Throws at once on a null token.
        Intrinsics.checkNotNullParameter(token, "token");
        Updater.INSTANCE.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Throws at once on a null message.
        Intrinsics.checkNotNullParameter(message, "message");
        Updater.INSTANCE.onMessageReceived(message.getData(), this);
    }

    /**
     * The push token of this install; it is also the implementation behind PushTokenFacade.
     */
    public static final class Companion implements PushTokenApi {
        private Companion() {
        }

        /**
         * Fetches the current token; when it differs from the stored one, hands it to Updater,
         * which stores and registers it (as the push service does with a new token).
         */
        public final void initialize() {
            String token = getToken();
            // Only a changed token goes to Updater, so a repeated initialize does not register the
            // same token again.
            if (!token.equals(SettingsStore2.accessor.getNotificationToken())) {
                Updater.INSTANCE.onNewToken(token);
            }
        }

        @Override
        public String getToken() {
            return FirebaseMessaging.getInstance().getToken();
        }

        @Override
        public void deleteToken() {
            // Removes the token through Firebase Messaging.
            FirebaseMessaging.getInstance().deleteToken();
        }
    }
}
