/*
 * Contract for the firmware updater screen; the prompt and success view models cast their
 * ScreenView to it. It exposes per-side status, device info and connection flags as observable
 * fields, along with the update, retry and dismiss actions.
 */
package com.dornevia.falcon.firmwareupdater;

import androidx.databinding.ObservableField;

import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.config.side.UpdatePhase;
import com.dornevia.falcon.service.hearigaids.firmware.model.DeviceInfo;

public interface FirmwareUpdaterViewModel extends ScreenView {
    int getSlotIndex(UpdatePhase phase, Side currentSide);
    int getUpdatePhaseCount(Side side);
    boolean isUpdatePending();
    /**
     * The prompt's update button calls this after requesting navigation to the updater screen.
     */
    void onUpdateClicked();
    void onPromptDismissed();
    void onRetryClicked();
    ObservableField<ChannelSetting> getLeftStatus();
    ObservableField<ChannelSetting> getRightStatus();
    ObservableField<FirmwareUpdaterActivity.BatteryLevels> getUpdateState();
    /**
     * The prompt observes this field and finishes the screen on Disconnected; the success view
     * model also registers a callback on it.
     */
    ObservableField<ConnectionState2> getConnectionState();
    ConnectionState2 getConnectionStateValue();
    ObservableField<DeviceInfo> getLeftDeviceInfo();
    ObservableField<DeviceInfo> getRightDeviceInfo();
    ObservableField<Boolean> isLeftConnected();
    ObservableField<Boolean> isRightConnected();
}
