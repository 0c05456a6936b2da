/*
 * Static wrapper over one shared SharedPreferences file. init picks the file, and the typed
 * getValue and setValue overloads read and write it, with the overload chosen by the type of the
 * default or value passed. Every write commits synchronously.
 */
package com.belveza.yeeplane.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class BasePreferences {

    /**
     * Shared by all callers and subclasses. It is null until init runs, so any access before init
     * throws a NullPointerException.
     */
    protected static SharedPreferences sharePre;

    public static void init(Context context, String name) {
        // Calling init again switches every later access to the new file.
        sharePre = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences() {
        return sharePre;
    }

    protected static float getValue(String key, float defValue) {
        return sharePre.getFloat(key, defValue);
    }

    protected static void setValue(String key, float values) {
        // commit writes to disk before it returns, on the calling thread.
        sharePre.edit().putFloat(key, values).commit();
    }

    protected static int getValue(String key, int defValue) {
        return sharePre.getInt(key, defValue);
    }

    protected static void setValue(String key, int values) {
        sharePre.edit().putInt(key, values).commit();
    }

    protected static long getValue(String key, long defValue) {
        // A literal int default such as 0 selects the int overload, not this one; pass 0L. getInt
        // on a key stored as a long throws ClassCastException.
        return sharePre.getLong(key, defValue);
    }

    protected static void setValue(String key, long values) {
        sharePre.edit().putLong(key, values).commit();
    }

    protected static String getValue(String key, String defValue) {
        return sharePre.getString(key, defValue);
    }

    protected static void setValue(String key, String values) {
        sharePre.edit().putString(key, values).commit();
    }

    protected static Set<String> getValue(String key, Set<String> defValue) {
        return sharePre.getStringSet(key, defValue);
    }

    protected static void setValue(String key, Set<String> values) {
        sharePre.edit().putStringSet(key, values).commit();
    }

    protected static boolean getValue(String key, boolean defValue) {
        return sharePre.getBoolean(key, defValue);
    }

    protected static void setValue(String key, boolean values) {
        sharePre.edit().putBoolean(key, values).commit();
    }

    public static boolean remove(String key) {
        // Returns whether the commit succeeded.
        return sharePre.edit().remove(key).commit();
    }

    protected static void clear() {
        sharePre.edit().clear().commit();
    }
}
