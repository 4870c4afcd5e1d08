// Stands in for Firebase's KTX FirebaseKt (not served here): getApp(Firebase) is Firebase.app, the
// default FirebaseApp.
package com.google.firebase;

public final class FirebaseKt {
    private FirebaseKt() {
    }

    public static FirebaseApp getApp(Firebase firebase) {
        return FirebaseApp.getInstance();
    }
}
