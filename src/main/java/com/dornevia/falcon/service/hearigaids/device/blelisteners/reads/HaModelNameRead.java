/*
 * Reports the model name to the listener, then asks the read listener to go on with the software
 * revision request for the same device, chaining the device info reads.
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners.reads;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.CharacteristicReadListener;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.ReadOperation;
import com.dornevia.falcon.service.hearigaids.characteristics.ModelNameCharacteristic;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DeviceInfoRequest;

public class HaModelNameRead extends BaseCharacteristicRead implements ReadOperation {

    private ModelNameCharacteristic reader;
    private CharacteristicReadListener readListener;

    public HaModelNameRead(BluetoothGattCharacteristic characteristic, HearingAidsListener listener, String deviceId, CharacteristicReadListener readListener) {
        super(listener, deviceId);
        this.readListener = readListener;
        this.reader = new ModelNameCharacteristic(characteristic);
    }

    @Override
    public void execute() {
        String modelName = reader.getModelName();
        getListener().onModelNameRead(getDeviceId(), modelName);
        // The boolean from onDataReceived is not checked here, so a refused request is not
        // reported by this read. The PnP ID read chains into this one the same way.
        readListener.onDataReceived(DeviceInfoRequest.softwareRevision(getDeviceId()));

    }
}
