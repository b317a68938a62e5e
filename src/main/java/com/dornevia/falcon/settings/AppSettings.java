package com.dornevia.falcon.settings;

/**
 * Keeps the key of the program whose picture is being taken across the camera or gallery intent.
 */
public interface AppSettings {

    /**
     * Returns the stored key and removes it, or -1 when none is stored.
     */
    int consumeProgramKey();

    void setProgramKey(int key);
}
