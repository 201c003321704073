/*
 * Wraps the application's default SharedPreferences in typed save and load helpers keyed by
 * strings. Either the Context constructor or initPreferences must run first, because every other
 * method uses the store it sets. Writes use apply, which updates memory at once and persists in
 * the background.
 */
package com.bririlor.inshake.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    private SharedPreferences preferences;

    /**
     * Leaves the store unset, so initPreferences must be called before any other method.
     */
    public Preferences() {
    }

    public Preferences(Context context) {
        initPreferences(context);
    }

    public void initPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void saveBooleanPreferences(String keyString, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(keyString, value);
        editor.apply();
    }

    public void saveStringPreferences(String keyString, String saveString) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyString, saveString);
        editor.apply();
    }

    public String loadStringPreferences(String keyString) {
        // A missing key reads as null here, false in loadBooleanPreferences, true in
        // loadBooleanPreferencesReturnTrue and 0 in getIntPreferences.
        return preferences.getString(keyString, null);
    }

    public boolean loadBooleanPreferences(String key){
        return preferences.getBoolean(key, false);
    }

    public boolean loadBooleanPreferencesReturnTrue(String key){
        return preferences.getBoolean(key, true);
    }

    public void deleteStringPreferences(String keyString) {
        preferences.edit().remove(keyString).apply();
    }

    public void saveIntPreferences(String keyInt, Integer valueInt) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(keyInt, valueInt);
        editor.apply();
    }

    public Integer getIntPreferences(String keyInt) {
        return preferences.getInt(keyInt, 0);
    }

    /**
     * The count is read and incremented without locking; for example, a stored 4 becomes 5 and an
     * absent key becomes 1.
     */
    public void addCountAccess(){
        SharedPreferences.Editor editor = preferences.edit();
        int countOpen = preferences.getInt("times_already_open", 0);
        editor.putInt("times_already_open", countOpen +1);
        editor.apply();
    }
}
