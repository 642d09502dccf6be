/*
 * Finds a string resource by name and reads it through a configuration context set to the given
 * locale. The caller's context keeps its own configuration.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Reads the app's strings in a chosen language, whatever the device language is. */
public class LanguageUtil {

    /** The app string of that name in the locale; "" when the app has no such string. */
    public static String getStringByLocal(Context context, String name, Locale locale) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        // The copy keeps density and every other setting and swaps only the locale, so the live
        // configuration is never changed.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(id);
    }
}
