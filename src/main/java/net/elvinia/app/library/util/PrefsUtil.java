/*
 * Reads and writes the default SharedPreferences of the application context. Every write goes
 * through apply. put picks the typed writer by the value's runtime type, removes the key for null,
 * and stores any other object as a JSON string from JsonUtils. getObject and getObjectList parse
 * that string back with the given class.
 */
package net.elvinia.app.library.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import net.elvinia.app.library.BaseApplication;

import vlor.net.airing.utils.JsonUtils;

/**
 * The app's default shared preferences. put stores booleans, numbers and strings as themselves and
 * any other object as JSON (read back with getObject / getObjectList).
 */
public class PrefsUtil {

    /**
     * The preferences are fetched on every call, which needs BaseApplication.onCreate to have run.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException from
     * SharedPreferences.
     */
    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static <T> T getObject(String key, Class<T> cls) {
        // An absent key gives null without calling JsonUtils.
        String json = getString(key);
        return json == null ? null : JsonUtils.fromJson(json, cls);
    }

    public static <T> List<T> getObjectList(String key, Class<T> cls) {
        String json = getString(key);
        return json == null ? null : JsonUtils.fromJsonList(json, cls);
    }

    public static void putBoolean(String key, boolean value) {
        // apply returns before the write reaches disk, but a read right after it already sees the
        // new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, Object value) {
        // A Float, Double or Short matches none of the typed branches and is stored as JSON text,
        // which getString or getObject can read. A null value removes the key, so a later get
        // returns its default.
        if (value instanceof Boolean) putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) putInt(key, (Integer) value);
        else if (value instanceof Long) putLong(key, (Long) value);
        else if (value instanceof String) putString(key, (String) value);
        else if (value == null) remove(key);
        else putString(key, JsonUtils.toJson(value));
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
