/*
 * Singleton helpers that read typed values from an org.json object, each with a fallback chosen by
 * the caller. Every getter returns the fallback when the key is missing or holds JSON null.
 * Otherwise it defers to the matching opt method, which also returns the fallback when the value
 * can't be coerced.
 */
package app.ui.util;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class JsonValues {

    public static final JsonValues INSTANCE = new JsonValues();
    
    private JsonValues() {}
    
    public final boolean getBoolean(JSONObject json, String key, boolean fallback) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(key, "key");
        // isNull is true both for an absent key and for an explicit null, so {} and {"a": null}
        // both give the fallback.
        if (json.isNull(key)) return fallback;
        return json.optBoolean(key, fallback);
    }

    public final double getDouble(JSONObject json, String key, double fallback) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(key, "key");
        if (json.isNull(key)) return fallback;
        return json.optDouble(key, fallback);
    }

    public final int getInt(JSONObject json, String key, int fallback) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(key, "key");
        if (json.isNull(key)) return fallback;
        // optInt coerces numbers and numeric strings, truncating decimals: 3.9 or "3.9" gives 3,
        // while "abc" gives the fallback.
        return json.optInt(key, fallback);
    }

    public final long getLong(JSONObject json, String key, long fallback) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(key, "key");
        if (json.isNull(key)) return fallback;
        return json.optLong(key, fallback);
    }

    public final String getString(JSONObject json, String key, String fallback) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(fallback, "fallback");
        if (json.isNull(key)) return fallback;
        // Non-string values come back as text, so 5 becomes "5".
        String value = json.optString(key, fallback);
        Intrinsics.checkNotNullExpressionValue(value, "optString(...)");
        return value;
    }

}
