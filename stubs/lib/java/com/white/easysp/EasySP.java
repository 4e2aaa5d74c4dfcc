/*
 * Stand-in for the EasySP library, which is not served for the support library: a thin wrapper
 * over the app's default SharedPreferences with only the calls this app makes.
 */
package com.white.easysp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class EasySP {

    private final SharedPreferences preferences;

    private EasySP(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * All instances share the application's default preferences, so a value put through one is
     * read through any other.
     */
    public static EasySP init(Context context) {
        // An application object that is not fully set up yet answers null here.
        Context applicationContext = context.getApplicationContext();
        return new EasySP(PreferenceManager.getDefaultSharedPreferences(applicationContext != null ? applicationContext : context));
    }

    /**
     * Returns "" when the key is missing.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Returns false when the key is missing.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * Returns an empty set when the key is missing. The set is a copy, so changing it does not
     * change the stored one.
     */
    public Set<String> getStringSet(String key) {
        return new HashSet<>(preferences.getStringSet(key, new HashSet<String>()));
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    /**
     * Stores the value under the type it has, so a boxed long is read back with getLong and a
     * String with getString. A null value removes the key; any other type is stored as its text.
     */
    @SuppressWarnings("unchecked")
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, new HashSet<>((Set<String>) value));
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
