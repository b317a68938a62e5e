package com.dornevia.falcon.service.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dornevia.falcon.service.storage.serialization.GsonLocationSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Key-value store on SharedPreferences. Objects are kept as Gson JSON. Live and demo data are kept
 * in separate preference files, chosen by setDemoMode; the live file is used until then.
 */
public class DataStorage {
    private static final String LIVE_PREFERENCES = "LIVE_beyond_preferences";
    private static final String DEMO_PREFERENCES = "DEMO_beyond_preferences";

    private final Context context;
    private final Gson gson;
    private SharedPreferences preferences;

    public DataStorage(Context context) {
        this.context = context.getApplicationContext();
        // Locations (inside HaLastLocation) are written field by field.
        this.gson = new GsonBuilder()
                .registerTypeAdapter(Location.class, new GsonLocationSerializer())
                .create();
        this.preferences = this.context.getSharedPreferences(LIVE_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setDemoMode(boolean demoMode) {
        preferences = context.getSharedPreferences(demoMode ? DEMO_PREFERENCES : LIVE_PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * The stored text as it is, or null when nothing is stored.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A copy of the keys, so callers may put and remove while iterating.
     */
    public Iterable<String> getKeys() {
        return new ArrayList<>(preferences.getAll().keySet());
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void put(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    public <T> T getObject2(String key, Class<T> type) {
        return getObject2(key, (Type) type);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject2(String key, Type type) {
        return gson.fromJson(getString(key), type);
    }

    public <T> T getObjectOrDefault(String key, Class<T> type, T defaultValue) {
        T value = getObject2(key, type);
        return value == null ? defaultValue : value;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
