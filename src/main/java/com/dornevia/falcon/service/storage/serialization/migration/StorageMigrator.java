/*
 * Moves stored records from a DataStorage into a ServiceStorage, and rewrites program-preference
 * keys in place. migrate runs six steps in a fixed order: personal programs for right then left,
 * program preferences, device configs for right then left, and then the last known location. Each
 * step reads a JSON string from the source store with a Gson instance that has one custom
 * deserializer registered. A parse error falls back to a default instead of stopping the remaining
 * steps. Program preferences stay in the source store and are re-saved under a key rebuilt from
 * the number at the end of the old key. renameProgramPreferenceKeys does the same rename for
 * entries read through the store's getObject2.
 */
package com.dornevia.falcon.service.storage.serialization.migration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.storage.DataStorage;
import com.dornevia.falcon.service.storage.ServiceStorage;
import com.dornevia.falcon.service.storage.model.HaLastLocation;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StorageMigrator {
    private static final String logTag = "a";

    private DataStorage sourceStore;
    private ServiceStorage targetStore;

    public StorageMigrator(ServiceStorage targetStore, DataStorage sourceStore) {
        this.targetStore = targetStore;
        this.sourceStore = sourceStore;
    }

    public void migrate() {
        ObfuscatedDataMigrator dataMigrator = new ObfuscatedDataMigrator();
        dataMigrator.migrateAll();
    }

    public void renameProgramPreferenceKeys() {
        new ProgramKeyMigrator().renameKeys();
    }

    public void onComplete() {
    }

    private class ObfuscatedDataMigrator {
        /**
         * A JsonSyntaxException is logged and treated like no data. A missing string also gives
         * null, since Gson returns null for null input, so in either case the default comes back.
         */
        private <T> List<T> getList(String key, Type type, Gson gson, List<T> defaultVal) {
            List<T> result;
            try {
                result = gson.fromJson(sourceStore.getString(key), type);
            } catch (JsonSyntaxException e) {
                LogDispatcher.debug(logTag, "getObject() exception = " + e.getMessage());
                result = null;
            }

            return result == null ? defaultVal : result;
        }

        /**
         * Same fallback as getList, for a single object read by class.
         */
        private <T> T getObject(String key, Class<T> type, Gson gson, T defaultValue) {
            T result;
            try {
                result = gson.fromJson(sourceStore.getString(key), type);
            } catch (JsonSyntaxException e) {
                LogDispatcher.debug(logTag, "getObject() exception = " + e.getMessage());
                result = null;
            }
            return result == null ? defaultValue : result;
        }

        /**
         * A step that finds no stored key only logs and returns, and the later steps still run.
         */
        private void migrateAll() {
            migratePersonalProgram(Side.RIGHT);
            migratePersonalProgram(Side.LEFT);
            migrateProgramPreferences();
            migrateHaDeviceConfig(Side.RIGHT);
            migrateHaDeviceConfig(Side.LEFT);
            migrateHaLastLocation();
        }

        private void migratePersonalProgram(Side side) {
            // Example: Side.RIGHT reads the key personal_program_for_device_Right.
            String key = "personal_program_for_device_" + sideName(side);
            if (!sourceStore.contains(key)) {
                LogDispatcher.verbose(logTag, "migrateObfuscatedPersonalProgram() | No data found for " + sideName(side));
                return;
            }
            Gson gson = buildGson(DeviceProgram.class, new ObfuscatedHaDeviceProgramDeserializer());
            List<DeviceProgram> defaultVal = new ArrayList<>();
            // On a parse failure the empty default list comes back, so an empty list is still
            // passed to the target store.
            List<DeviceProgram> programs = getList(key, new TypeToken<List<DeviceProgram>>() {}.getType(), gson, defaultVal);
            LogDispatcher.debug(logTag, "migrateObfuscatedPersonalProgram() | " + side + ", program.count: " + programs.size());

            targetStore.savePersonalPrograms(side, programs);
        }

        private void migrateProgramPreferences() {
            Gson gson = buildGson(ProgramPreferences.class, new ObfuscatedProgramPreferencesDeserializer());
            for (String key : sourceStore.getKeys()) {
                // keyForId(-1) is the prefix plus -1, and cutting it to the prefix length leaves
                // just the prefix. Any key starting with program_preferences_object_key_ therefore
                // matches, the directional-focus key included.
                if (key.startsWith(ProgramPreferences.keyForId(-1).substring(0, "program_preferences_object_key_".length()))) {
                    LogDispatcher.debug(logTag, "migrateObfuscatedProgramPreferences() | migrating: " + key);

                    // A null default together with the check below skips entries that are missing
                    // or do not parse.
                    ProgramPreferences programPreferences = getObject(key, ProgramPreferences.class, gson, null);
                    if (programPreferences == null) {
                        continue;
                    }
                    // The directional-focus key has no program number to rebuild from, so it keeps
                    // its own key.
                    if (key.equals(ProgramPreferences.getDirectionalFocusKey())) {
                        programPreferences.setKey(key);
                    } else {
                        assignKeyFromName(key, programPreferences);
                    }
                    // Removing before putting matters when the rebuilt key equals the old one. In
                    // the other order the entry would be written and then deleted.
                    sourceStore.remove(key);
                    sourceStore.put(programPreferences.getKey(), programPreferences);
                }
            }
        }

        private void migrateHaDeviceConfig(Side side) {
            String key = "ha_device_config_" + sideName(side);
            if (!sourceStore.contains(key)) {
                LogDispatcher.verbose(logTag, "migrateObfuscatedHaDeviceConfig() | No data found for " + sideName(side));
                return;
            }
            LogDispatcher.debug(logTag, "migrateObfuscatedHaDeviceConfig() | migrating: " + key);

            // A config that fails to parse is passed on to the target store as null.
            DeviceConfig deviceConfig = getObject(key, DeviceConfig.class, buildGson(DeviceConfig.class, new ObfuscatedHaDeviceConfigDeserializer()), null);

            targetStore.saveDeviceConfig(side, deviceConfig);
        }

        private void migrateHaLastLocation() {
            if(!sourceStore.contains("find_my_ha_last_known_location")) {
                LogDispatcher.verbose(logTag, "migrateObfuscatedHaLastLocation() | No data found");
                return;
            }
            // A location that fails to parse is passed on to the target store as null.
            HaLastLocation location = getObject("find_my_ha_last_known_location", HaLastLocation.class, buildGson(HaLastLocation.class, new ObfuscatedHaLastLocationDeserializer()), null);

            targetStore.saveLocation(location);
        }

        private Gson buildGson(Type type, Object deserializer) {
            // Each Gson built here knows only the one adapter, so any other type in the JSON uses
            // Gson's default reflection.
            return new GsonBuilder().registerTypeAdapter(type, deserializer).create();
        }

        private String sideName(Side side) {
            // Any side other than RIGHT maps to Left.
            return side == Side.RIGHT ? "Right" : "Left";
        }
    }

    private class ProgramKeyMigrator {
        private void renameKeys() {
            // Uses the same prefix match as migrateProgramPreferences. The directional-focus key
            // is excluded here because its last fragment after '_' is FOCUS, which parseInt would
            // reject.
            for (String key : sourceStore.getKeys()) {
                if (key.startsWith(ProgramPreferences.keyForId(-1).substring(0, "program_preferences_object_key_".length())) &&
                        !key.equals(ProgramPreferences.getDirectionalFocusKey())) {
                    ProgramPreferences programPreferences;
                    try {
                        programPreferences = sourceStore.getObject2(key, ProgramPreferences.class);
                    } catch (JsonSyntaxException e) {
                        programPreferences = null;
                    }
                    // An unreadable entry is left as it is, as the migration above leaves it
                    if (programPreferences == null) {
                        continue;
                    }
                    assignKeyFromName(key, programPreferences);
                    // Removed before the put for the same reason as in migrateProgramPreferences:
                    // a rebuilt key equal to the old one must survive.
                    sourceStore.remove(key);
                    sourceStore.put(programPreferences.getKey(), programPreferences);
                }
            }
        }
    }

    // Rebuilds the key from the program number after the last '_' (ignoring any '-' suffix)
    private static void assignKeyFromName(String name, ProgramPreferences prefs) {
        // Example: program_preferences_object_key_7-2 splits on '_' to a last fragment of 7-2,
        // then on '-' to 7, giving program_preferences_object_key_7. The part before any '-' must
        // be a decimal integer, or Integer.parseInt throws NumberFormatException.
        String[] nameFragments = name.split("_");
        String programIndex = nameFragments[nameFragments.length - 1].split("-")[0];
        prefs.setKey(ProgramPreferences.keyForId(Integer.parseInt(programIndex)));
    }
}
