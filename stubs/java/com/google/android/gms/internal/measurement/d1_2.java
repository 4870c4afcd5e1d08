// Stands in for Play services' internal measurement client (not served here) under its shrunken
// name d1_2: f(...) = its getInstance(context, ..., params), B() = getAppMeasurementSdk().
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import q2.a_2;

public final class d1_2 {
    private static d1_2 instance;
    private final a_2 sdk;

    private d1_2(Context context) {
        sdk = new a_2(context);
    }

    public static synchronized d1_2 f(Context context, String a, String b, String c, Bundle params) {
        if (instance == null) {
            instance = new d1_2(context);
        }
        return instance;
    }

    public a_2 B() {
        return sdk;
    }
}
