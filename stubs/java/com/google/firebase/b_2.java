// Stands in for Firebase's DataCollectionDefaultChange event (not served here) under its shrunken
// name b_2: the new data-collection default.
package com.google.firebase;

public final class b_2 {
    /** enabled */
    public final boolean a;

    public b_2(boolean enabled) {
        this.a = enabled;
    }
}
