/*
 * Reads the manufacturer name, reports it to the listener and then notifies the read listener.
 * Unlike the other device info reads, it hands over no follow-up request, so it ends the chain
 * that runs from PnP ID through model name and software revision to manufacturer name.
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners.reads;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.CharacteristicReadListener;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.ReadOperation;
import com.dornevia.falcon.service.hearigaids.characteristics.ManufacturerNameCharacteristic;

public class ManufacturerNameRead extends BaseCharacteristicRead implements ReadOperation {

    private ManufacturerNameCharacteristic reader;
    private CharacteristicReadListener readListener;

    public ManufacturerNameRead(BluetoothGattCharacteristic characteristic, HearingAidsListener listener, String deviceId, CharacteristicReadListener readListener) {
        super(listener, deviceId);
        this.readListener = readListener;
        this.reader = new ManufacturerNameCharacteristic(characteristic);
    }

    @Override
    public void execute() {
        // No log of the raw bytes is written for this read, unlike the PnP ID and software
        // revision reads.
        String manufacturerName = reader.getManufacturerName();
        getListener().onManufacturerRead(getDeviceId(), manufacturerName);
        readListener.onReadComplete(getDeviceId());
        readListener.onReadFailed(getDeviceId());
    }
}
