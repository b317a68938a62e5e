/*
 * Holds the settings for a hearing aid about to be built. The id is fixed at construction. Side,
 * binaural mode and programs stay null, and the device count stays 0, until their setters run.
 * Config and data are fresh default objects per descriptor; they have no setters and change only
 * through the references the getters return.
 */
package com.dornevia.falcon.service.hearigaids.device;

import com.dornevia.falcon.service.hearigaids.config.side.BinauralMode;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.defaults.PrimaryProgram;
import com.dornevia.falcon.service.hearigaids.defaults.SecondaryProgram;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

import java.util.List;

/**
 * Describes a hearing aid to build: id, side, fitting mode, device count (the model code that
 * picks the program set) and programs. Config and live data start from the default device values.
 */
public class DeviceDescriptor {

    private final String id;
    private Side side;
    private BinauralMode binauralMode;
    private int deviceCount;
    private List<DeviceProgram> programs;
    /**
     * A new PrimaryProgram for each descriptor, so two descriptors never share config state.
     */
    private final DeviceConfig config = new PrimaryProgram();
    /**
     * Likewise a new SecondaryProgram per descriptor for the live data.
     */
    private final DeviceData data = new SecondaryProgram();

    public DeviceDescriptor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public BinauralMode getBinauralMode() {
        return binauralMode;
    }

    public void setBinauralMode(BinauralMode binauralMode) {
        this.binauralMode = binauralMode;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public List<DeviceProgram> getPrograms() {
        return programs;
    }

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show here.
     */
    public void setPrograms(List<DeviceProgram> programs) {
        this.programs = programs;
    }

    public DeviceConfig getConfig() {
        return config;
    }

    public DeviceData getData() {
        return data;
    }
}
