/*
 * Switches the display language. setLocale changes the JVM default locale and the resource
 * configuration of the given context. saveLocale stores the language code under "Locale" in
 * loginPrefs, and applyLocale reads it back and passes it to setLocale. applyLocale has to run
 * before a screen inflates its views, because views already made keep their old strings.
 */
package com.galrenor.menatracks.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the language the user chose: setLocale switches it, saveLocale stores it, and
 * applyLocale puts the stored one on a screen before its views are made.
 */
public class ActivityHelper {

    public static void applyLocale(Activity activity) {
        String lang = activity.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("Locale", null);
        // If no language has been saved yet, the current locale stays in place.
        if (lang != null) {
            setLocale(lang, activity);
        }
    }

    public static void setLocale(String lang, Context context) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // Later resource lookups through this context return strings in the new language.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static void saveLocale(String lang, Context context) {
        context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putString("Locale", lang).apply();
    }
}
