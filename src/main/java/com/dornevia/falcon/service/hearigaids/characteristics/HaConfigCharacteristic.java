/*
 * Decodes the hearing-aid configuration value into a DeviceConfig. Byte 0 becomes the language
 * setting and byte 1 the boot program, and bytes 2 to 7 alternate between volume and
 * neutral-volume entries.
 */
package com.dornevia.falcon.service.hearigaids.characteristics;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;

public class HaConfigCharacteristic extends Characteristic {

    public static final CharacteristicType CHARACTERISTIC_TYPE = CharacteristicType.HA_CONFIG_CHARACTERISTIC;

    public HaConfigCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public int getByte0() {
        // Returns the signed byte, so a stored 0xFF reads as -1; every getByteN here behaves the
        // same way.
        return value[0];
    }

    public int getByte1() {
        return value[1];
    }

    public int getByte2() {
        return value[2];
    }

    public int getByte3() {
        return value[3];
    }

    public int getByte4() {
        return value[4];
    }

    public int getByte5() {
        return value[5];
    }

    public int getByte6() {
        return value[6];
    }

    public int getByte7() {
        return value[7];
    }

    public DeviceConfig toHearingConfig() {
        DeviceConfig config = new DeviceConfig();

        config.setSmartSpeakLanguage(getByte0());
        config.setBootProgram(getByte1());

        int[] volumes = new int[5];
        // Only slots 2 to 4 come from the device and slots 0 and 1 are always zero. For example,
        // bytes 2, 4 and 6 = 5, 6 and 7 give volumes {0, 0, 5, 6, 7}.
        volumes[0] = 0;
        volumes[1] = 0;
        volumes[2] = getByte2();
        volumes[3] = getByte4();
        volumes[4] = getByte6();
        config.setVolumes(volumes);

        int[] neutralVolumes = new int[5];
        neutralVolumes[0] = 0;
        neutralVolumes[1] = 0;
        neutralVolumes[2] = getByte3();
        neutralVolumes[3] = getByte5();
        neutralVolumes[4] = getByte7();
        config.setNeutralVolumes(neutralVolumes);

        return config;
    }

    @Override
    public boolean isValid() {
        // Requires exactly 15 bytes and a boot-program byte below 8; toHearingConfig does not
        // check this itself.
        return value.length == 15 && value[1] < 8;
    }
}
