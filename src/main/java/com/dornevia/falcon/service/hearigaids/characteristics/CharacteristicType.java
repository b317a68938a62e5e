/*
 * Maps the Bluetooth UUIDs the app handles to named constants, covering standard
 * device-information entries and hearing-aid service entries, with UNKNOWN as the fallback.
 * fromString parses text and defers to fromUUID, which scans values() in declaration order.
 * toString shows the name and the UUID together.
 */
package com.dornevia.falcon.service.hearigaids.characteristics;

import androidx.annotation.NonNull;

import com.dornevia.android.util.log.LogDispatcher;

import java.util.UUID;

/**
 * Enumeration of characteristic UUIDs we expect and/or are interested in.
 */
public enum CharacteristicType {

    DEVICE_INFORMATION_SERVICE("0000180A-0000-1000-8000-00805F9B34FB"),
    PNPID_CHARACTERISTIC("00002A50-0000-1000-8000-00805F9B34FB"),
    SOFTWARE_REVISION_CHARACTERISTIC("00002A28-0000-1000-8000-00805F9B34FB"),
    MANUFACTURER_NAME_STRING_CHARACTERISTIC("00002a29-0000-1000-8000-00805F9B34FB"),
    HA_MODEL_NAME_CHARACTERISTIC("00002a24-0000-1000-8000-00805F9B34FB"),

    HA_SERVICE("92080001-62e0-4ce8-9035-adad6e8b9890"),
    PROGRAM_CONFIGURATION_CHARACTERISTIC("92080014-62e0-4ce8-9035-adad6e8b9890"),
    PROGVOL_CHARACTERISTIC("92080015-62e0-4ce8-9035-adad6e8b9890"),
    HA_CONFIG_CHARACTERISTIC("92080017-62e0-4ce8-9035-adad6e8b9890"),
    LOGDUMP_CHARACTERISTIC("92080018-62e0-4ce8-9035-adad6e8b9890"),

    UNKNOWN("00000000-0000-0000-0000-000000000000");

    public static final String LOG_TAG = CharacteristicType.class.getSimpleName();

    private final UUID mUUID;

    CharacteristicType(String uuid) {
        // UUID.fromString parses hex digits case-insensitively, so the mixed upper- and lower-case
        // constants compare equal to UUIDs reported in either case.
        mUUID = UUID.fromString(uuid);
    }

    public UUID getUuid() {
        return mUUID;
    }

    public static CharacteristicType fromString(String uuid) {
        try {
            return fromUUID(UUID.fromString(uuid));
        } catch (IllegalArgumentException iae) {
            LogDispatcher.error(LOG_TAG, "Unable to parse the input string", iae);
            return UNKNOWN;
        }
    }

    @NonNull
    public static CharacteristicType fromUUID(UUID uuid) {
        for(CharacteristicType t : values()) {
            // A null argument matches no constant, because equals(null) is false, so it yields
            // UNKNOWN.
            if(t.getUuid().equals(uuid)) {
                return t;
            }
        }

        return UNKNOWN;
    }

    @Override
    public String toString() {
        return name() + "(" + mUUID.toString() + ")";
    }

}
