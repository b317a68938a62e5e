/*
 * Keeps a single int under a fixed key in DataStorage as a one-shot value. setProgramKey
 * overwrites it, and consumeProgramKey reads it and deletes it, so a second consume returns -1.
 */
package com.dornevia.falcon.storage;

import com.dornevia.falcon.service.storage.DataStorage;
import com.dornevia.falcon.settings.AppSettings;

public final class ProgramKeyStorage implements AppSettings {

    private final DataStorage dataStorage;
    private final String programKeyName;

    public ProgramKeyStorage(DataStorage mDataStorage) {
        this.dataStorage = mDataStorage;
        programKeyName = "program_key_for_image";
    }

    // Returns the stored key and removes it, or -1 when no key is stored.
    @Override
    public int consumeProgramKey() {
        if (this.dataStorage.contains(programKeyName)) {
            // The -1 default applies only if the read finds nothing. A stored -1 looks the same to
            // callers as no key.
            int programKey = dataStorage.getInt(programKeyName, -1);
            dataStorage.remove(programKeyName);
            return programKey;
        } else {
            return -1;
        }
    }

    @Override
    public void setProgramKey(int key) {
        this.dataStorage.putInt(programKeyName, key);
    }
}
