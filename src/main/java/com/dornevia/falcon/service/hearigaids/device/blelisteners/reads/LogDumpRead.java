/*
 * Turns a log dump characteristic into a WriteResult for the update listener, so log dump progress
 * is reported through the firmware update callback.
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners.reads;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.ReadOperation;
import com.dornevia.falcon.service.hearigaids.firmware.UpdateListener;
import com.dornevia.falcon.service.hearigaids.firmware.WriteResult;
import com.dornevia.falcon.service.hearigaids.characteristics.LogDumpCharacteristic;

public class LogDumpRead extends BaseCharacteristicRead implements ReadOperation {
    private static final String LOG_TAG3 = "d";
    private final UpdateListener logListener;
    private LogDumpCharacteristic reader;

    public LogDumpRead(BluetoothGattCharacteristic characteristic, HearingAidsListener listener, String deviceId, UpdateListener logListener) {
        super(listener, deviceId);
        this.reader = new LogDumpCharacteristic(characteristic);
        this.logListener = logListener;
    }

    @Override
    public void execute() {
        // Logging happens before the null check, so the raw bytes are logged even when no update
        // listener was given.
        logOnCharacteristicRead(getDeviceId(), reader);
        if (logListener != null) {
            WriteResult writeResult = new WriteResult();
            writeResult.ready = reader.isStatusA();
            writeResult.acknowledged = reader.isWriteCompleted();
            // Status B is inverted: accepted is true only when that flag is clear. The offset
            // field carries the reported dump length.
            writeResult.accepted = !reader.isStatusB();
            writeResult.offset = reader.getDumpLength();
            LogDispatcher.debug(LOG_TAG3, "onCharacteristicRead(" + writeResult.offset + ")");
            logListener.onPrimaryUpdate(writeResult);
        }
    }
}
