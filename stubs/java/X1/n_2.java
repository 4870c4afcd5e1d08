// Stands in for Play services' common Preconditions (not served here) under its shrunken name
// X1.n_2: l = checkNotNull.
package X1;

public final class n_2 {
    private n_2() {
    }

    public static <T> T l(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
