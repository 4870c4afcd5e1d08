// Stands in for Firebase's KTX entry object com.google.firebase.Firebase (not served here) under its
// shrunken name C3.a_2; a = Firebase.INSTANCE.
package C3;

public final class a_2 {
    public static final a_2 a = new a_2();

    private a_2() {
    }
}
