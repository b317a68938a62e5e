/*
 * Declares the full hearing-aid model: per-device setters and getters keyed by a string device id,
 * lookups by side, and a list of merged programs ("channels") built across all devices. Callers
 * add a device with setDevice before any other call for that id. In DataModelImpl, apart from
 * getDevice, setConnected and isOtherDeviceFailed, the per-id methods here use the looked-up
 * device directly, so an unknown id throws NullPointerException. The channel reads getChannels and
 * getChannel see only what the last refreshDataSet call stored.
 */
package com.dornevia.falcon.service.hearigaids.api;

import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceGroups;

import java.util.Collection;
import java.util.List;

public interface DataModel extends BaseDataModel {
    /**
     * In DataModelImpl a device on Side.BOTH makes this throw IllegalStateException, a side other
     * than LEFT or RIGHT gives null, and the result is a new instance rather than the stored one.
     */
    HearingAidDevice getOppositeDevice(HearingAidDevice device);

    HearingAidDevice getDeviceForSide(Side side);

    Side getSide(String id);

    /**
     * Merges the programs of all devices, replaces the stored channel list with the result, and
     * returns the merged groups so mergePrograms can use them.
     */
    DeviceGroups refreshDataSet();

    HearingAidProgram getChannel(int index);

    void setPrivateLabel(String id, int index);

    /**
     * DataModelImpl uses the int as a position in the device's personal-program list, not as a
     * key, so it must be within that list's bounds.
     */
    void setProgram(String id, int programKey, DeviceProgram toProgram);

    void setProgramEnabled(String id, int programKey, boolean enabled);

    void setProgramData(String id, int programKey, byte[] data);

    void setDevice(String id, HearingAidDevice device);

    void setConfig(String id, DeviceConfig dataSet);

    /* stores a copy */
    void setDeviceData(String id, DeviceData fitting);

    void setFirmwareVersion(String id, FirmwareVersion firmwareVersion);

    void setManufacturer(String id, String name);

    void setPrograms(String id, List<DeviceProgram> loadedPrograms);

    void setConnected(String id, boolean connected);

    void setFinetuning(String id, int[] finetuningValues);

    void addPersonalProgram(String id, DeviceProgram personalProgram);

    /**
     * In DataModelImpl this returns false and changes nothing when fewer than two devices are
     * usable. It returns true when the groups hold at least one custom program for a stored
     * device.
     */
    boolean mergePrograms(String id, DeviceGroups dataSet);

    String getManufacturer(String id);

    List<HearingAidProgram> getChannels();

    void setProgramKey(String id, int deviceProgramIndex);

    /* no data copy */
    void setDeviceDataRaw(String id, DeviceData deviceData);

    void setPatchFirmware(String id, FirmwareVersion firmwareVersion);

    void setModelNumber(String id, String label);

    void setPersonalPrograms(String id, List<DeviceProgram> personalPrograms);

    void setCurrentProgramEnabled(String id, boolean mute);

    HearingAidDevice getActiveDevice();

    FirmwareVersion getFirmwareVersion(String id);

    void setInitializationFailed(String id, boolean failed);

    void setLoaderFirmware(String id, FirmwareVersion firmwareVersion);

    void setMute(String id, int index);

    Collection<HearingAidDevice> getAllDevices();

    List<DeviceProgram> getPrograms(String id);

    void setCurrentVolume(String id, int index);

    /**
     * In DataModelImpl only the channel counts are compared, and the stored channels are left
     * unchanged.
     */
    boolean hasChannelsChanged();

    HearingAidDevice getDevice(String id);

    void removePersonalProgram(String id, int index);

    DeviceData getDeviceData(String id);

    void removeProgram(String id, int programSlot);

    boolean isOtherDeviceFailed(String id);

    /**
     * Records the time stamp of the device's program with this key.
     */
    void setProgramUsage(String id, int programKey, long timeStamp);
}
