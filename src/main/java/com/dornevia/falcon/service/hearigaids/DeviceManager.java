/*
 * Contract for controlling the hearing aids: device data and programs, per-side volume, sound
 * mixer level, mute and fine-tuning settings, power and lock state, and reconnecting,
 * disconnecting, forgetting and shutting down devices. Sides are passed as the Side enum, except
 * in getSideStatus, which takes an int.
 */
package com.dornevia.falcon.service.hearigaids;

import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.change.MixerSettings;
import com.dornevia.falcon.service.hearigaids.change.MuteNotifier;
import com.dornevia.falcon.service.hearigaids.change.VolumeNotifier;
import com.dornevia.falcon.service.hearigaids.config.settings.FineTuning;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.status.DeviceSettings;

import java.util.Collection;

/**
 * Interface for hearing aids connection management
 */
public interface DeviceManager {

    /**
     * ProgramReadHandler calls this once a device's raw data is stored and the device is marked
     * connected in its DataModel.
     */
    void setDeviceData(String deviceId, DeviceData deviceData);

    void setProgram2(String deviceId, DeviceProgram deviceProgram);

    int getSoundMixerLevel();

    void setSoundMixerLevel(int level, boolean notify);

    void setSideVolume(Side currentSide, int adjust, boolean update, boolean condense, int syncMode);

    /**
     * Takes a VolumeNotifier, the same listener type that VolumeBroadcaster sends UI volume
     * updates to.
     */
    void setListener(VolumeNotifier context);

    int getVolume(Side side);

    void reconnect(String deviceId);

    void disconnect(String deviceId);

    int getMaxVolume(int queryMode);

    void applySettings(MuteNotifier statusApply);

    boolean isConnected();

    void setPowerState(boolean isOn);

    boolean deleteProgram(int programKey);

    void setLocked(boolean locked);

    HearingAidProgram getVolumeLevel(int program);

    HearingAidProgram getCurrentVolume();

    int getSideProgram(Side side);

    void applyMixer(MixerSettings soundMixerSettings);

    Collection<HearingAidDevice> getDevices();

    HearingAidDevice getDevice(Side side);

    DeviceSettings getSideStatus(int side);

    /**
     * ProgramReadHandler calls this when a device fails initialization, after it clears that
     * device's pending program state.
     */
    void forget(String deviceId);

    HearingAidDevice getActiveDevice();

    boolean hasSide(Side side);

    boolean isSideBonded(Side side);

    FineTuning getSettings();

    void shutdown();

}
