/*
 * Wraps one hearing-aid characteristic value as a byte array that subclasses parse or build. An
 * instance either wraps a BluetoothGattCharacteristic and takes its current bytes, or starts from
 * a bare UUID with the one-byte value {0}. setValue keeps the local copy and any wrapped
 * characteristic in step.
 */
package com.dornevia.falcon.service.hearigaids.characteristics;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.UUID;

/**
 * Helper class for reading and writing characteristics to and from the hearing aid.
 */
public abstract class Characteristic {

    /**
     * Set only by the UUID constructor, so getUuid returns null for instances that wrap a GATT
     * characteristic.
     */
    private UUID uuid = null;

    protected BluetoothGattCharacteristic characteristic;
    protected byte[] value;

    public Characteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
        this.value = this.characteristic.getValue();
    }

    public Characteristic(@NonNull UUID uuid) {
        this.uuid = uuid;
        value = new byte[] { 0 };
    }

    public UUID getUuid() {
        return uuid;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] bytes) {
        // Stores a copy, so later changes to the caller's array do not alter value.
        value = Arrays.copyOf(bytes, bytes.length);

        if(characteristic != null) {
            characteristic.setValue(bytes);
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        // With a wrapped characteristic the output reads like HA_CONFIG_CHARACTERISTIC(uuid)[1,
        // 2]; a UUID-built instance prints only the array.
        if (characteristic != null) {
            CharacteristicType type = CharacteristicType.fromUUID(characteristic.getUuid());
            stringBuilder.append(type);
        }

        return stringBuilder.append(Arrays.toString(value)).toString();
    }

    public boolean isValid() { return true; }
}
