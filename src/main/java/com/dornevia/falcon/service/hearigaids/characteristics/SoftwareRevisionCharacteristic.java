/*
 * Splits the software revision string at its R and C markers. Each piece is parsed as
 * major.minor.revision into a FirmwareVersion tagged with a type string.
 */
package com.dornevia.falcon.service.hearigaids.characteristics;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;

import java.util.regex.Pattern;

/**
 * Parses the software revision string, for example "4R1.12.9C1.1.1.1.3":
 * the main firmware version comes before "R", the ROM version follows "R"
 * and the code version follows "C".
 */
public class SoftwareRevisionCharacteristic extends Characteristic {

    public static final CharacteristicType CHARACTERISTIC_TYPE = CharacteristicType.SOFTWARE_REVISION_CHARACTERISTIC;

    public SoftwareRevisionCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public FirmwareVersion getMainVersion() {
        String string = new String(value);
        // For "4R1.12.9C1.1.1.1.3" this keeps "4", which gives 4.0.0 of type "mmfw"; without an R
        // the whole string is parsed.
        string = string.split(Pattern.quote("R"))[0];

        return parseVersion(string, "mmfw");
    }

    public FirmwareVersion getCodeVersion() {
        String string = new String(value);
        String[] parts = string.split(Pattern.quote("C"));

        // Returns null when no C occurs. In the example, "1.1.1.1.3" parses as 1.1.1 and the
        // further parts are ignored.
        return (parts.length > 1) ? parseVersion(parts[1], "cf") : null;
    }

    public FirmwareVersion getRomVersion() {
        String string = new String(value);
        // Turning each C into an R ends the ROM part at the code marker, so the example yields
        // "1.12.9" as parts[1].
        string = string.replace("C", "R");
        String[] parts = string.split("R");

        return (parts.length > 1) ? parseVersion(parts[1], "rf") : null;
    }

    private FirmwareVersion parseVersion(String string, String type) {
        String[] parts = string.split(Pattern.quote("."));

        int majorVersion = parts.length > 0 ? Integer.parseInt(parts[0]) : 0;
        // Missing parts default to 0; a non-numeric part makes Integer.parseInt throw
        // NumberFormatException.
        int minorVersion = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int revision = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;

        FirmwareVersion v = new FirmwareVersion(majorVersion, minorVersion, revision, null);
        v.setType(type);

        return v;
    }

}
