package com.dornevia.falcon.service.hearigaids.ble;

import com.dornevia.falcon.service.BluetoothAdapterSource;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.CharacteristicReadListener;
import com.dornevia.falcon.service.hearigaids.firmware.UpdateListener;

/**
 * Device operations, mostly keyed by serial number. ConnectionFactory supplies
 * HearingAidConnectionManager or HaGattController as the implementation, which also receives
 * characteristic reads through CharacteristicReadListener.
 */
public interface DeviceCommands extends CharacteristicReadListener {
    void start2();

    void setListener(BluetoothAdapterSource listener);

    void sendCommand(HearingAidDevice hearingAidDevice, DeviceProgram devicePrograms);

    /**
     * Same as sendCommand but with a delay argument; its unit is up to the implementation.
     */
    void sendCommandWithDelay(HearingAidDevice hearingAidDevice, DeviceProgram devicePrograms, int delay);

    void setValueListener(ValueListener volChangeListener);

    void connectDevice(String serialNumber);

    void setVolume(String serialNumber, int volume);

    void applyProgram(String serialNumber, int currentProgramIndex, int programsSize, byte vcControl, boolean syncParams, boolean syncSettings);

    void applySettings(String serialNumber, int enableStreaming, int audioConditioning, int tinnitusLearning, int hDPhoneID, int[] pcmrNameBytes, byte vcControl, boolean syncSettings);

    void setFlag(String serialNumber, int i, int value, boolean syncSettingsCache);

    void setName(String serialNumber, int index, String pcmrName);

    void writeParameter(String serialNumber, DeviceProgram devicePrograms);

    void setProfile(String serialNumber, UpdateListener updateListener);

    void setValues(String serialNumber, int[] values);

    void writeParameters(String serialNumber, DeviceProgram[] programs);

    /**
     * The returned boolean is the implementation's result for this write.
     */
    boolean writeData(String serialNumber, int i, byte[] data);

    void disconnect4();

    void setStateListener(BluetoothAdapterSource stateListener);

    void removeDevice(String serialNumber);

    void setMode(String serialNumber, int i);

    void reset();

    void refresh();

    void loadInfo(String serialNumber);

    void unpair(String serialNumber);

    void enable(String serialNumber);

    void select(String serialNumber);

    void rename(String serialNumber);

    void forget(String serialNumber);

    void sync(String serialNumber);

    void pair(String serialNumber);
}
