/*
 * Maps each kind of app data to a key in the wrapped DataStorage and passes every read and write
 * on to that store. Per-side values use a key prefix followed by "Right" or "Left". Program
 * preferences use the key ProgramPreferences.keyFor derives from the program, and the rest use
 * fixed keys. When a read gets null, lists become an empty list, preferences become new ones keyed
 * for the program and the timestamp becomes 0, while config, fitting mode and location stay null.
 * migrate converts stored data under the same keys and records a flag, so later calls return at
 * once.
 */
package com.dornevia.falcon.service.storage;

import com.google.gson.reflect.TypeToken;
import com.dornevia.falcon.service.hearigaids.config.side.BinauralMode;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.storage.model.HaLastLocation;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import com.dornevia.falcon.service.storage.serialization.migration.StorageMigrator;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's persistent data (personal programs, device configs, fitting modes, program
 * preferences, last location and a few flags) on top of a DataStorage.
 */
public class ServiceStorage {
    /**
     * Key prefixes: sideName appends the side, so the right aid's personal programs live under
     * "personal_program_for_device_Right".
     */
    private static final String PERSONAL_PROGRAMS = "personal_program_for_device_";
    private static final String DEVICE_CONFIG = "ha_device_config_";
    private static final String FITTING_MODE = "ha_fitting_mode_";
    private static final String LAST_LOCATION = "find_my_ha_last_known_location";
    private static final String HA_CONNECTED = "ha_connected";
    private static final String ACTIVITY_DESTROYED = "activity_destroyed_timestamp";
    /**
     * Only the presence of this key is checked, so migrate returns early whatever value it holds.
     */
    private static final String MIGRATED = "obfuscated_data_migrated";

    private final DataStorage storage;

    public ServiceStorage(DataStorage storage) {
        this.storage = storage;
    }

    /**
     * Converts data written by older app versions. It runs once: the old readers cannot parse the
     * data they leave behind, which is stored under the same keys.
     */
    public void migrate() {
        if (storage.contains(MIGRATED)) {
            return;
        }
        StorageMigrator migrator = new StorageMigrator(this, storage);
        migrator.migrate();
        migrator.renameProgramPreferenceKeys();
        migrator.onComplete();
        // Written last: if any migrator step throws, the flag stays unset and the next call runs
        // the whole migration again.
        storage.put(MIGRATED, true);
    }

    public void setDemoMode(boolean demoMode) {
        storage.setDemoMode(demoMode);
    }

    public void enableDemoMode() {
        setDemoMode(true);
    }

    public void savePersonalPrograms(Side side, List<DeviceProgram> programs) {
        storage.put(PERSONAL_PROGRAMS + sideName(side), programs);
    }

    /**
     * A modifiable list; empty when nothing is stored.
     */
    public List<DeviceProgram> getPersonalPrograms(Side side) {
        // The TypeToken keeps the element type ArrayList<DeviceProgram> at runtime, which a plain
        // class literal could not carry because of generic erasure.
        List<DeviceProgram> programs = storage.getObject2(PERSONAL_PROGRAMS + sideName(side),
                new TypeToken<ArrayList<DeviceProgram>>() {}.getType());
        // A new list is made on each call when nothing is stored, so callers may add to it without
        // touching storage until they call savePersonalPrograms.
        return programs == null ? new ArrayList<DeviceProgram>() : programs;
    }

    public List<DeviceProgram> getPrograms(Side side) {
        return getPersonalPrograms(side);
    }

    public void saveDeviceConfig(Side side, DeviceConfig config) {
        storage.put(DEVICE_CONFIG + sideName(side), config);
    }

    public DeviceConfig getDeviceConfig(Side side) {
        return storage.getObject2(DEVICE_CONFIG + sideName(side), DeviceConfig.class);
    }

    public void saveFittingMode(Side side, BinauralMode fittingMode) {
        storage.put(FITTING_MODE + sideName(side), fittingMode);
    }

    public BinauralMode getFittingMode(Side side) {
        return storage.getObject2(FITTING_MODE + sideName(side), BinauralMode.class);
    }

    public void saveLocation(HaLastLocation location) {
        storage.put(LAST_LOCATION, location);
    }

    public HaLastLocation getLastLocation() {
        return storage.getObject2(LAST_LOCATION, HaLastLocation.class);
    }

    /**
     * The stored preferences of the program, or new empty ones under the program's key.
     */
    public ProgramPreferences getRecord(DeviceProgram program) {
        String key = ProgramPreferences.keyFor(program);
        ProgramPreferences preferences = storage.getObject2(key, ProgramPreferences.class);
        // The new preferences are not written here. They reach storage only when passed to
        // saveRecord, which stores them under the key set now, the same key deleteRecord removes.
        return preferences == null ? new ProgramPreferences().setKey(key) : preferences;
    }

    public ProgramPreferences getProgramPreferences(DeviceProgram program) {
        return getRecord(program);
    }

    public void saveRecord(ProgramPreferences preferences) {
        storage.put(preferences.getKey(), preferences);
    }

    public void deleteRecord(DeviceProgram program) {
        storage.remove(ProgramPreferences.keyFor(program));
    }

    public void removeRecord(DeviceProgram program) {
        deleteRecord(program);
    }

    public void deleteProgram(DeviceProgram program) {
        deleteRecord(program);
    }

    public void setHaConnected(boolean connected) {
        storage.put(HA_CONNECTED, connected);
    }

    public void markActivityDestroyed() {
        // Milliseconds since the epoch. getActivityDestroyedTimestamp reads this value back as a
        // Long.
        storage.put(ACTIVITY_DESTROYED, System.currentTimeMillis());
    }

    /**
     * 0 when no activity was destroyed yet.
     */
    public long getActivityDestroyedTimestamp() {
        return storage.getObjectOrDefault(ACTIVITY_DESTROYED, Long.class, 0L);
    }

    private static String sideName(Side side) {
        // Any value other than RIGHT maps to "Left", null included, since == on an enum never
        // dereferences. The two sides' keys therefore differ only in this suffix.
        return side == Side.RIGHT ? "Right" : "Left";
    }
}
