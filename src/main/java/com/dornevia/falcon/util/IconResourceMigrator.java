package com.dornevia.falcon.util;

import android.content.Context;

import com.dornevia.falcon.service.storage.DataStorage;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;

/**
 * Stored program preferences that keep only an icon resource id get the icon's resource name
 * too, since resource ids change between app builds and names do not.
 */
public class IconResourceMigrator {
    private static final String PREFERENCES_PREFIX = "program_preferences_object_key_";

    private final Context context;
    private final DataStorage dataStorage;

    public IconResourceMigrator(Context context, DataStorage dataStorage) {
        this.context = context;
        this.dataStorage = dataStorage;
    }

    public void migrateIcons() {
        for (String key : dataStorage.getKeys()) {
            if (key.startsWith(PREFERENCES_PREFIX)) {
                ProgramPreferences preferences = dataStorage.getObject2(key, ProgramPreferences.class);
                if (preferences.hasIconResource() && !preferences.hasIconResourceIdentifier()) {
                    preferences.setIconResourceIdentifier(AndroidExtensionsKt2.getDrawableUrl(context, preferences.getIconResource()));
                    dataStorage.put(key, preferences);
                }
            }
        }
    }
}
