/*
 * Declares the command set the hearing-aid service uses against devices, implemented by both
 * HearingAidConnectionManager and HaGattController as ConnectionFactory builds them. Most calls
 * address one device by its serial number string; updateProgram and createProgram take a
 * HearingAidDevice instead, while closeAll, disconnectAll, checkForKnownDevices and
 * unregisterReceivers name no single device. Listeners are attached through setters, some for the
 * whole object and some per serial number, and every implementation is also a
 * CharacteristicReadListener through the inherited interface.
 */
package com.dornevia.falcon.service.hearigaids.ble;

import com.dornevia.falcon.service.BluetoothAdapterSource;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.CharacteristicReadListener;
import com.dornevia.falcon.service.hearigaids.firmware.UpdateListener;

public interface DeviceCommands extends CharacteristicReadListener {
    void unregisterReceivers();

    void setListener(BluetoothAdapterSource listener);

    void updateProgram(HearingAidDevice hearingAidDevice, DeviceProgram devicePrograms);

    /**
     * Same as updateProgram but with a delay argument; its unit is up to the implementation.
     */
    void createProgram(HearingAidDevice hearingAidDevice, DeviceProgram devicePrograms, int delay);

    void setValueListener(ValueListener volChangeListener);

    void connectDevice(String serialNumber);

    void setVolume(String serialNumber, int volume);

    void applyProgram(String serialNumber, int currentProgramIndex, int programsSize, byte vcControl, boolean syncParams, boolean syncSettings);

    void applySettings(String serialNumber, int enableStreaming, int audioConditioning, int tinnitusLearning, int hDPhoneID, int[] pcmrNameBytes, byte vcControl, boolean syncSettings);

    void setFlag(String serialNumber, int i, int value, boolean syncSettingsCache);

    void requestWrite(String serialNumber, int index, String pcmrName);

    void writeProgram(String serialNumber, DeviceProgram devicePrograms);

    /**
     * Registered per serial number; removeUpdateListener takes the same key to undo it.
     */
    void setUpdateListener(String serialNumber, UpdateListener updateListener);

    void writeFinetuning(String serialNumber, int[] values);

    void addTvPairing(String serialNumber, DeviceProgram[] programs);

    /**
     * The only write here that returns a result to the caller; the other writes return void.
     */
    boolean writeData(String serialNumber, int i, byte[] data);

    void checkForKnownDevices();

    void setStateListener(BluetoothAdapterSource stateListener);

    void writeBluetoothOff(String serialNumber);

    void writeMutedState(String serialNumber, int i);

    void closeAll();

    void disconnectAll();

    void readRssi(String serialNumber);

    void subscribeToDeviceChanges(String serialNumber);

    void checkReadyWrite(String serialNumber);

    void select(String serialNumber);

    void checkWriteCompleted(String serialNumber);

    void removeUpdateListener(String serialNumber);

    void disconnect(String serialNumber);

    void reconnect(String serialNumber);
}
