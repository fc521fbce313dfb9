/*
 * Reads face-check settings from a private preferences file. The typed getter is chosen from the
 * runtime type of the default value, and the caller has to cast the returned Object.
 */
package com.project.purse.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Face-check settings kept in their own preferences file; values are read by the type of the default.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "face_settings";
    private final SharedPreferences mPreferences;

    public SharedPreferencesUtil(Activity activity) {
        mPreferences = activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public Object getSharedPreference(String key, Object defaultObject) {
        // For example, a default of 5 reads with getInt and returns an Integer. The value must
        // have been stored as the same type, or SharedPreferences throws ClassCastException.
        if (defaultObject instanceof Integer) {
            return mPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return mPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return mPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return mPreferences.getLong(key, (Long) defaultObject);
        }
        // Strings, null and any other type are read as a string. A non-string default is passed as
        // its toString text.
        return mPreferences.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
