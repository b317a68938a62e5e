/*
 * Exposes the manufacturer name by decoding the raw value bytes as a String in the platform
 * default charset.
 */
package com.dornevia.falcon.service.hearigaids.characteristics;

import android.bluetooth.BluetoothGattCharacteristic;

public class ManufacturerNameCharacteristic extends Characteristic {

    public ManufacturerNameCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public String getManufacturerName() {
        return new String(getValue());
    }
}
