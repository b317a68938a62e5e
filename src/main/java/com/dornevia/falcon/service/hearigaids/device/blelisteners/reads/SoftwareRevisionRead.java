/*
 * Reports the firmware versions held in the software revision characteristic, each under its own
 * label. It then hands the manufacturer name request to the read listener to continue the device
 * info chain. The main version is always reported; the other two only when the reader returns
 * them.
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners.reads;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.CharacteristicReadListener;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.ReadOperation;
import com.dornevia.falcon.service.hearigaids.characteristics.SoftwareRevisionCharacteristic;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DeviceInfoRequest;

public class SoftwareRevisionRead extends BaseCharacteristicRead implements ReadOperation {
    private static final String LOG_TAG6 = "i";

    private SoftwareRevisionCharacteristic reader;
    private CharacteristicReadListener readListener;

    public SoftwareRevisionRead(BluetoothGattCharacteristic characteristic, HearingAidsListener listener, String deviceId, CharacteristicReadListener readListener) {
        super(listener, deviceId);
        this.readListener = readListener;
        this.reader = new SoftwareRevisionCharacteristic(characteristic);
    }

    @Override
    public void execute() {

        logOnCharacteristicRead(getDeviceId(), reader);
        // mmfw is not null-checked, so a null main version reaches the listener as null and is
        // logged as "MMFW = null".
        FirmwareVersion mmfw = reader.getMainVersion();

        LogDispatcher.verbose(LOG_TAG6, "onCharacteristicRead() | MMFW = " + mmfw);
        getListener().onSoftwareVersionRead(getDeviceId(), "mmfw", mmfw);

        // A null rf or cf version is skipped entirely, with no log line and no listener call. The
        // listener may therefore receive one, two or three versions.
        FirmwareVersion rf = reader.getRomVersion();
        if (rf != null) {
            LogDispatcher.verbose(LOG_TAG6, "onCharacteristicRead() | RF = " + rf);
            getListener().onSoftwareVersionRead(getDeviceId(), "rf", rf);
        }

        FirmwareVersion cf = reader.getCodeVersion();
        if (cf != null) {
            LogDispatcher.verbose(LOG_TAG6, "onCharacteristicRead() | CF = " + cf);
            getListener().onSoftwareVersionRead(getDeviceId(), "cf", cf);
        }

        // Runs after all version callbacks, so the listener has every version before the next read
        // is requested.
        readListener.onDataReceived(DeviceInfoRequest.manufacturerName(getDeviceId()));
    }
}
