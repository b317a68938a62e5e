/*
 * Parses the PnP ID characteristic into a HearingAidDevice and reports it, then hands the model
 * name request to the read listener.
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners.reads;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.CharacteristicReadListener;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.ReadOperation;
import com.dornevia.falcon.service.hearigaids.characteristics.PnpIdCharacteristic;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DeviceInfoRequest;

public class PnpIdRead extends BaseCharacteristicRead implements ReadOperation {
    private PnpIdCharacteristic reader;
    private CharacteristicReadListener readListener;


    public PnpIdRead(BluetoothGattCharacteristic characteristic, HearingAidsListener listener, String deviceId, CharacteristicReadListener readListener) {
        super(listener, deviceId);
        this.readListener = readListener;
        // getDeviceId() already returns the id stored by super, so the reader gets the same device
        // id that the listener calls use.
        this.reader = new PnpIdCharacteristic(getDeviceId(), characteristic);
    }

    @Override
    public void execute() {
        logOnCharacteristicRead(getDeviceId(), reader);
        HearingAidDevice device = reader.getDeviceInfo();
        getListener().onPnPRead(getDeviceId(), device);
        // The model name read answers with the software revision request, which in turn leads to
        // the manufacturer name request.
        readListener.onDataReceived(DeviceInfoRequest.modelName(getDeviceId()));
    }
}
