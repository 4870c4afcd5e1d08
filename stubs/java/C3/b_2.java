// Stands in for Firebase's KTX FirebaseKt (not served here) under its shrunken name C3.b_2:
// a(Firebase) = Firebase.app, the default FirebaseApp.
package C3;

import com.google.firebase.FirebaseApp;

public final class b_2 {
    private b_2() {
    }

    public static FirebaseApp a(a_2 firebase) {
        return FirebaseApp.getInstance();
    }
}
