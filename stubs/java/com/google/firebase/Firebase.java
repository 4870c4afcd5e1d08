// Stands in for Firebase's KTX entry object com.google.firebase.Firebase (not served here).
package com.google.firebase;

public final class Firebase {
    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
