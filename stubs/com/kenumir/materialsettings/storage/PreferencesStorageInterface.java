/*
 * Stand-in for the settings-screen library com.kenumir.materialsettings (not served): a storage on
 * the application's default SharedPreferences.
 */
package com.kenumir.materialsettings.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesStorageInterface implements StorageInterface {

    private final SharedPreferences preferences;

    public PreferencesStorageInterface(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public String load(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public boolean load(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
