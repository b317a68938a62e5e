/*
 * Exposes the model name by decoding the raw value bytes as a String in the platform default
 * charset.
 */
package com.dornevia.falcon.service.hearigaids.characteristics;

import android.bluetooth.BluetoothGattCharacteristic;

public class ModelNameCharacteristic extends Characteristic {

    public ModelNameCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public String getModelName() {
        return new String(getValue());
    }
}
