/*
 * Keeps the hearing aid collection it was built with and hands out copies. copyDevices rebuilds
 * each device with the HearingAidDevice copy constructor into a new ArrayList, so changes to the
 * returned list leave the stored collection alone.
 */
package com.dornevia.falcon.service.hearigaids;

import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.defaults.DefaultHearingAidDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Holds a collection of hearing aid devices; by default one left and one right device.
 */
public class DeviceSet {

    private Collection<HearingAidDevice> devices;

    public DeviceSet() {
        this(Arrays.asList(DefaultHearingAidDevice.createDevice(Side.LEFT, 1), DefaultHearingAidDevice.createDevice(Side.RIGHT, 1)));
    }

    public DeviceSet(Collection<HearingAidDevice> devices) {
        // Stores the caller's collection itself, so later changes made through that reference show
        // up in copyDevices.
        this.devices = devices;
    }

    public Collection<HearingAidDevice> copyDevices() {
        Collection<HearingAidDevice> result = new ArrayList<>();
        for (HearingAidDevice device : devices) {
            result.add(new HearingAidDevice(device));
        }
        return result;
    }
}
