/*
 * Static wrapper over the private preference file "gomore_preference". Initialize must run before
 * any put or remove, because it creates the shared editor. The getters return fixed defaults
 * (false, null, -1, 0) whether a key is missing or the store was never initialized.
 */
package com.belbemex.gomorerunner.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GMSharedPreferences {
    private static SharedPreferences SharedPreferencesInstance;
    private static final String PREFERENCE_FILE_NAME = "gomore_preference";
    /**
     * One editor, reused by every put and remove. Each call applies its change at once.
     */
    private static SharedPreferences.Editor mEditor;

    public static void initialize(Context context) {
        SharedPreferencesInstance = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        mEditor = SharedPreferencesInstance.edit();
    }

    public static void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        mEditor.putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        mEditor.putInt(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        mEditor.putFloat(key, value).apply();
    }

    /**
     * A null check lets reads run safely before initialize and return the default instead.
     */
    public static boolean getBoolean(String key) {
        if (SharedPreferencesInstance != null) {
            return SharedPreferencesInstance.getBoolean(key, false);
        }
        return false;
    }

    public static String getString(String key) {
        if (SharedPreferencesInstance != null) {
            return SharedPreferencesInstance.getString(key, null);
        }
        return null;
    }

    /**
     * Absent keys read as -1, which tells them apart from a stored 0.
     */
    public static int getInt(String key) {
        if (SharedPreferencesInstance != null) {
            return SharedPreferencesInstance.getInt(key, -1);
        }
        return -1;
    }

    public static float getFloat(String key) {
        if (SharedPreferencesInstance != null) {
            return SharedPreferencesInstance.getFloat(key, 0);
        }
        return 0;
    }

    public static void remove(String key) {
        mEditor.remove(key).apply();
    }

    /**
     * Clears every key in the file, the super-mode flag included. Like the puts, it needs
     * initialize to have run first.
     */
    public static void delete(){
        SharedPreferencesInstance.edit().clear().apply();
    }

}
