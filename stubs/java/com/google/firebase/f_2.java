// Stands in for Firebase's FirebaseApp (not served here) under its shrunken name f_2, as
// AnalyticsConnectorImpl calls it; FirebaseApp extends it, so the default app is one.
package com.google.firebase;

public abstract class f_2 {
    /** isDefaultApp(): the stand-in only has the default app. */
    public boolean u() {
        return true;
    }

    /** isDataCollectionDefaultEnabled(): on, as when the manifest sets no default. */
    public boolean t() {
        return true;
    }
}
