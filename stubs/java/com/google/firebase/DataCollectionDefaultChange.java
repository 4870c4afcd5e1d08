// Stands in for Firebase's DataCollectionDefaultChange event (not served here): the new
// data-collection default.
package com.google.firebase;

public final class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
