/*
 * Reads and writes the private "share_data" preferences, choosing the typed getter or putter from
 * the runtime type of the value or of the default. Writes use apply, so they reach memory at once
 * and disk later.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved user name, session and page settings. */
public class PreferenceHelper {
    private final SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Anything else, including Double and null, is stored as text: null becomes "null" and
            // 1.5 becomes "1.5".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** Reads a value of the default's type; the default when the key is not set. */
    public Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // A String or null default falls through to getString, and a default of any other type
        // throws ClassCastException. A stored value whose type differs from the default's type
        // also throws.
        return prefs.getString(key, (String) defaultValue);
    }
}
