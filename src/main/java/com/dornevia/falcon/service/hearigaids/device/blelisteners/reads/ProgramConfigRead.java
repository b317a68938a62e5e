package com.dornevia.falcon.service.hearigaids.device.blelisteners.reads;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.ble.StatusListener;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.ReadOperation;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.CharacteristicMessages;
import com.dornevia.falcon.service.hearigaids.characteristics.ProgramConfigCharacteristic;

import java.util.List;

public class ProgramConfigRead extends BaseCharacteristicRead implements ReadOperation {
    private static final String LOG_TAG5 = "h";

    private ProgramConfigCharacteristic reader;
    private StatusListener handler;

    public ProgramConfigRead(BluetoothGattCharacteristic characteristic, HearingAidsListener listener, String deviceId, StatusListener handler, List<DeviceProgram> listAvailablePrograms) {
        super(listener, deviceId);
        this.handler = handler;
        this.reader = new ProgramConfigCharacteristic(characteristic, listAvailablePrograms);
    }

    /**
     * Program decoded against the list of available programs given at construction.
     */
    public DeviceProgram getProgramConfig() {
        return reader.getProgram();
    }


    @Override
    public void execute() {
        if (!reader.isValid()) {
            // The first byte only picks the log message, and every branch ends in onReadFailed.
            // The special check takes the signed byte and the custom key check the unsigned one,
            // so 0x80 is -128 for the first and 128 for the second. An empty value falls through
            // to the unknown program message.
            if (reader.getValue().length > 0 && DeviceProgram.isSpecialValue(reader.getValue()[0])) {
                LogDispatcher.debug(LOG_TAG5, CharacteristicMessages.specialValueMessage());
            } else if (reader.getValue().length > 0 && DeviceProgram.isCustomProgramKey(reader.getValue()[0] & 0xff)) {
                LogDispatcher.debug(LOG_TAG5, CharacteristicMessages.customKeyMessage());
            } else {
                LogDispatcher.debug(LOG_TAG5, CharacteristicMessages.unknownProgramMessage());
            }
            getListener().onInitializationFailed(getDeviceId());
        } else {
            logOnCharacteristicRead(getDeviceId(), reader);
            DeviceProgram program = getProgramConfig();
            getListener().onProgramRead(getDeviceId(), program, handler);
        }
    }
}
