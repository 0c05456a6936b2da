package com.runtop.other;

import android.content.Context;

/**
 * Stand-in for the Runtop camera SDK's preference helper (the SDK is not served): keeps the
 * screen language.
 */
public class SharedPreferenceUtils {
    private static final String FILE = "runtop";
    private static final String LANGUAGE = "language";

    public static void setDefaultLanguage(Context context, String language) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).commit();
    }

    public static String getDefaultLanguage(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(LANGUAGE, "en");
    }
}
