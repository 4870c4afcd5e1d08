// Stands in for Firebase Messaging (not served here): the base class of the push service.
// Only the members the app uses: the two callbacks, which do nothing until a subclass overrides them.
// Nothing delivers messages on its own; a caller (e.g. a test) calls onMessageReceived/onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
