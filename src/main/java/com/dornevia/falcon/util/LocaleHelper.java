/*
 * Builds contexts whose resources use the JVM default locale, and writes resources' locales out as
 * text for logging.
 */
package com.dornevia.falcon.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the default locale to a context's resources.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static Context applyLocale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        // Returns a new context; the one passed in keeps its configuration.
        return context.createConfigurationContext(configuration);
    }

    public static String describeLocale(Resources resources) {
        // Language tags joined by commas, for example "locales: en-US,de-DE".
        return "locales: " + resources.getConfiguration().getLocales().toLanguageTags();
    }
}
