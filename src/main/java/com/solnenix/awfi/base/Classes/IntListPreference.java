/*
 * Lets a list preference keep its selected value as an int in shared preferences, while the list
 * itself works with strings. Writes parse the string, and reads format the stored int back as
 * text.
 */
package com.solnenix.awfi.base.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import java.util.Objects;

public final class IntListPreference extends ListPreference {
    public IntListPreference(Context context) {
        super(context);
    }

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The value is stored as an int, so it is read back as one and shown as text
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // When the key is absent, the caller's default is returned; the 0 passed to
        // getPersistedInt is only reached when the key exists.
        return (sharedPreferences == null || !sharedPreferences.contains(getKey())) ? defaultReturnValue : String.valueOf(getPersistedInt(0));
    }

    @Override
    protected boolean persistString(String value) {
        if (value == null) {
            // A null value stores nothing and reports false.
            return false;
        }
        // An entry value that isn't an integer makes Integer.valueOf throw NumberFormatException.
        Integer number = Integer.valueOf(value);
        return persistInt(number.intValue());
    }
}
