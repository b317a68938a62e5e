/*
 * Turns device events into a connection state stored in the shared DataModel, and reports each
 * state change to the notification listener along with the device and the side pair. Connection
 * events set a state directly, while onDisconnected and onDeviceReset work out whether the
 * remaining devices are connected or need an update. Data events from active devices share
 * updateDeviceData, which stores the new data, samples the program-list flag, refreshes the data
 * set, may copy a TV program to the opposite device through DeviceManager, and then notifies.
 * onTvPair disconnects a device and uses the main-looper handler to try a reconnect one second
 * later.
 */
package com.dornevia.falcon.service.hearigaids;

import android.os.Handler;
import android.os.Looper;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.firmwareupdater.DeviceUpdater;
import com.dornevia.falcon.service.hearigaids.api.DataModel;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;
import com.dornevia.falcon.service.hearigaids.pairing.TvPairingKt;
import com.dornevia.falcon.service.hearigaids.state.store.ProgramRepository;

import java.util.List;

public class ConnectionFlowHandler implements DeviceEventListener {
  private static final String TAG = "h";

  /**
   * Bound to the main looper and used only by onTvPair, so the delayed reconnect check runs on the
   * main thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private DeviceManager listener;
  private DataModel hearingAids;
  private ProgramRepository settingsStore;

  private com.dornevia.falcon.service.hearigaids.notification.DeviceEventListener notifier;

  public ConnectionFlowHandler(DataModel hearingAids,
                               DeviceManager listener,
                               ProgramRepository settingsStore,
                               com.dornevia.falcon.service.hearigaids.notification.DeviceEventListener notifier) {
    this.hearingAids = hearingAids;
    this.listener = listener;
    this.settingsStore = settingsStore;
    this.notifier = notifier;
  }


  @Override
  public void onDeviceConnecting(String deviceId) {
    hearingAids.setConnectionState(deviceId, ConnectionState.AttemptingToConnect);
    notifyFlowChange(deviceId);
  }

  @Override
  public void onScanComplete() {
    // The id is null, so notifyConnectionFlowChange skips the device lookup and reports a null
    // device.
    hearingAids.setConnectionState(null, ConnectionState.NoHearingAids);
    notifyFlowChange(null);
  }

  @Override
  public void onDisconnected(String deviceId) {
    // The device is marked not connected before the checks below, so they read DataModel state
    // that already reflects the loss.
    hearingAids.setConnected(deviceId, false);

    // There are three outcomes: no devices known gives NoHearingAids, devices known but
    // getActiveDevice null gives NotConnected, and otherwise a connected state is chosen below.
    if (hearingAids.getAllDevices().isEmpty()) {
      hearingAids.setConnectionState(deviceId, ConnectionState.NoHearingAids);
      notifyFlowChange(deviceId);
    } else if (hearingAids.getActiveDevice() == null) {
      hearingAids.setConnectionState(deviceId, ConnectionState.NotConnected);
      notifyFlowChange(deviceId);
    } else {
      boolean updateRequired;
      boolean rightUpdateRequired = false;
      HearingAidDevice leftDevice = hearingAids.getDeviceForSide(Side.LEFT);
      // A missing left device counts as no update needed, and rightUpdateRequired starts false for
      // the same reason on the right.
      updateRequired = leftDevice != null && DeviceUpdater.companion.isDeviceUpdateRequired(leftDevice);

      HearingAidDevice rightDevice = hearingAids.getDeviceForSide(Side.RIGHT);
      if (rightDevice != null) {
        rightUpdateRequired = DeviceUpdater.companion.isDeviceUpdateRequired(rightDevice);
      }

      ConnectionState2 sidePair = hearingAids.getSidePair();

      // An update counts only for a side that the side pair includes. With TwoOfTwo either side is
      // enough, and LeftOfTwo or RightOfTwo need their own side. Example: only the right device
      // needs an update and the pair is LeftOfTwo, so the state becomes ConnectedAndInitialized.
      // Any other pair value also ends in ConnectedAndInitialized.
      if (((updateRequired || rightUpdateRequired) && ConnectionState2.TwoOfTwo == sidePair) ||
              (updateRequired && ConnectionState2.LeftOfTwo == sidePair) ||
              (rightUpdateRequired && ConnectionState2.RightOfTwo == sidePair)) {
        hearingAids.setConnectionState(deviceId, ConnectionState.HaUpdateNeeded);
        // Both branches ask the notifier to identify the model, which the other state changes do
        // not.
        notifyConnectionFlowChange(deviceId, true);
      } else {
        LogDispatcher.debug(TAG, "onDisconnected() | ConnectionFlowState.ConnectedAndInitialized");
        hearingAids.setConnectionState(deviceId, ConnectionState.ConnectedAndInitialized);
        notifyConnectionFlowChange(deviceId, true);
      }
    }
  }

  @Override
  public void onDeviceReset(String deviceId) {
    // A reset goes through the same state evaluation as a disconnect.
    onDisconnected(deviceId);
  }

  @Override
  public void onDeviceConnected(String deviceId) {
    // nop
  }

  @Override
  public void onCompatibleDeviceConfirmed(String deviceId) {
    hearingAids.setConnectionState(deviceId, ConnectionState.Connecting);
    notifyFlowChange(deviceId);
  }

  @Override
  public void onDeviceDataChanged(String deviceId, DeviceData newDeviceData) {
    HearingAidDevice device = hearingAids.getDevice(deviceId);
    // Events for devices that are not active are dropped with a log. onSoundMixerChange,
    // onFinetuningChange and onProgramUpdated use the same guard.
    if (!DeviceUtils.isActive(device)) {
      LogDispatcher.debug(TAG, "onDeviceDataChanged() | device not initialized");
      return;
    }
    LogDispatcher.debug(TAG, "onDeviceDataChanged() | " + DeviceUtils.describe(device) + " | " + newDeviceData.toString());
    updateDeviceData(deviceId, newDeviceData);
  }

  /**
   * Used for plain state changes that do not ask the notifier to identify the model.
   */
  private void notifyFlowChange(String deviceId) {
    notifyConnectionFlowChange(deviceId, false);
  }

  /**
   * The state is read back from DataModel rather than passed in, so the notifier gets whatever the
   * last setConnectionState stored.
   */
  private void notifyConnectionFlowChange(String deviceId, boolean shouldIdentifyModel) {
    LogDispatcher.verbose(TAG, "notifyConnectionFlowChange()");
    HearingAidDevice device = null;
    if (deviceId != null) {
      device = hearingAids.getDevice(deviceId);
    }
    LogDispatcher.debug(TAG, "notifyConnectionFlowChange() | state = " + hearingAids.getConnectionState());
    notifier.notifySettingsChangeWithFlag(device,hearingAids.getSidePair(), hearingAids.getConnectionState(),shouldIdentifyModel);
  }

  /**
   * Shared by the data, sound-mixer and fine-tuning events. The device is dereferenced through
   * getData, so the id must resolve to a device.
   */
  private void updateDeviceData(String deviceId, DeviceData newDeviceData) {
    HearingAidDevice device = hearingAids.getDevice(deviceId);
    // May be null; the debug log below runs only when it is not.
    HearingAidDevice otherDevice = hearingAids.getOppositeDevice(device);
    // Copy the old data before setDeviceData overwrites it, so the notifier can compare old and new.
    DeviceData oldDeviceData = new DeviceData(device.getData());

    hearingAids.setDeviceData(deviceId, newDeviceData);
    // Sampled before refreshDataSet. onProgramChange keeps the same order.
    boolean programListChanged = hearingAids.hasChannelsChanged();

    if (otherDevice != null)
      LogDispatcher.debug(TAG, "DUA-4214 updateDeviceData() | " +
          "deviceId = " + deviceId + "; " +
          "data.getProgramKey() = " + newDeviceData.getProgramKey() + "; " +
          "programListChanged = " + programListChanged + "; " +
          "device.getSide() = " + device.getSide().name() + "; " +
          "otherDevice.getSide() = " + otherDevice.getSide().name());

    // Runs after setDeviceData and after hasChannelsChanged is sampled, so the getChannels and
    // getChannel calls below read the refreshed set.
    hearingAids.refreshDataSet();

    // Fetched again after the refresh so the TV checks and getCurrentProgram see the device as
    // DataModel now holds it.
    device = hearingAids.getDevice(deviceId);
    // Mirroring is considered only when streaming or the program differs between the old copy and
    // the new data and the opposite device is active. It then also needs a TV program selected,
    // different pairing IDs and TV streaming.
    if (TvPairingKt.isStreamingOrProgramChange(newDeviceData, oldDeviceData) && DeviceUtils.isActive(otherDevice)) {
      boolean conditionTvProgram = TvPairingKt.isTVProgramSelected(device, otherDevice);
      boolean conditionPairing = TvPairingKt.arePairingIDsDifferent(device, otherDevice);
      boolean conditionStreaming = TvPairingKt.isTVStreaming(device);

      if (conditionTvProgram && conditionPairing && conditionStreaming) {
        // The current program takes smartSpeakA from the program keyed by the new data. Its key
        // and TV stream id are written to the other device, the data set is refreshed again, and
        // the program is sent to that device through setProgram2.
        DeviceProgram programFocus = device.getCurrentProgram();
        programFocus.setSmartSpeakA(device.getProgram(newDeviceData.getProgramKey()).getSmartSpeakA());
        hearingAids.setProgramData(otherDevice.getId(), programFocus.getProgramKey(), programFocus.getTvStreamId());
        hearingAids.refreshDataSet();
        listener.setProgram2(otherDevice.getId(), programFocus);
      }
    }

    // The notifier gets the old copy, the new data, the flag sampled before the refresh, the
    // channel list and the channel for the new program key.
    notifier.notifyDeviceDataChange(
            device,
            otherDevice,
            oldDeviceData,
            newDeviceData,
            programListChanged,
            hearingAids.getChannels(),
            hearingAids.getChannel(newDeviceData.getProgramKey()));
  }

  @Override
  public void onPersonalProgramListChanged(String deviceId, List<DeviceProgram> personalChannels) {
    // Stores the list and refreshes the data set, with no notification.
    hearingAids.setPersonalPrograms(deviceId,personalChannels);
    hearingAids.refreshDataSet();
  }

  @Override
  public void onMutedStateChanged(String deviceId, int index) {
    LogDispatcher.debug(TAG, "onMutedStateChanged(" +deviceId+","+ index + ")");
    // Only stores the mute index; no notification is sent.
    hearingAids.setMute(deviceId, index);
  }

  @Override
  public void onProgramChange(String deviceId, DeviceData deviceData, boolean isProgramChange) {
    HearingAidDevice device = hearingAids.getDevice(deviceId);
    // Copied before setProgramKey and setDeviceData change the device, so the notifier can compare
    // old and new.
    DeviceData oldDeviceData = new DeviceData(device.getData());
    LogDispatcher.debug(TAG, "onProgramChange() | " + DeviceUtils.describe(device) +
        ", blockResponse: " + isProgramChange + ", " + deviceData);
    hearingAids.setProgramKey(deviceId,deviceData.getProgramKey());

    // For a custom program the fitting is left as it is, and only setProgramKey is applied.
    if(!hearingAids.getChannel(deviceData.getProgramKey()).isCustomProgram())
      hearingAids.setDeviceData(deviceId, deviceData);

    boolean programListChanged = hearingAids.hasChannelsChanged();
    hearingAids.refreshDataSet();
    // When isProgramChange is true, the state is updated but no notification is sent; the log
    // calls this flag blockResponse.
    if (!isProgramChange) {
      notifier.notifyProgramListChange(
            hearingAids.getDevice(deviceId),
            hearingAids.getOppositeDevice(device),
            oldDeviceData,
            hearingAids.getDeviceData(deviceId),
            programListChanged,
            hearingAids.getChannels());
    }
  }

  @Override
  public void onVolumeChange(String deviceId, DeviceData data) {
    HearingAidDevice device = hearingAids.getDevice(deviceId);
    LogDispatcher.debug(TAG, "onVolumeChange() | " + DeviceUtils.describe(device));
    // The current program's vc mode picks one entry of the volume array. Example: vcMode 2 gives
    // data.getVolumeLevels()[2]. The array must be longer than vcMode.
    int vcMode = hearingAids.getDevice(deviceId).getCurrentProgram().getProgVcMode();
    int volumeAik = data.getVolumeLevels()[vcMode];
    hearingAids.setCurrentVolume(deviceId, volumeAik);
  }

  @Override
  public void onSoundMixerChange(String deviceId, DeviceData newDeviceData) {
    HearingAidDevice device = hearingAids.getDevice(deviceId);
    if (!DeviceUtils.isActive(device)) {
      LogDispatcher.debug(TAG, "onSoundMixerChange() | device not initialized");
      return;
    }
    LogDispatcher.debug(TAG, "onSoundMixerChange() | " + DeviceUtils.describe(device) + " | " + newDeviceData.toString());
    updateDeviceData(deviceId, newDeviceData);
  }

  @Override
  public void onFinetuningChange(String deviceId, DeviceData newDeviceData) {
    HearingAidDevice device = hearingAids.getDevice(deviceId);
    if (!DeviceUtils.isActive(device)) {
      LogDispatcher.debug(TAG, "onFinetuningChange() | device not initialized");
      return;
    }
    LogDispatcher.debug(TAG, "onFinetuningChange() | " + DeviceUtils.describe(device) + " | " + newDeviceData.toString());
    updateDeviceData(deviceId, newDeviceData);
  }

  @Override
  public void onTvPair(String deviceId) {
    LogDispatcher.verbose(TAG, "onTvPair() | paired()");
    // Disconnects first. After 1000 ms, the connection type is worked out from the left and right
    // devices as they are then, and a reconnect is attempted unless it is Disconnected.
    listener.disconnect(deviceId);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        ConnectionState2 connectionType = HearingAidService.getConnectionType(hearingAids.getDeviceForSide(Side.LEFT), hearingAids.getDeviceForSide(Side.RIGHT));
        if (connectionType != ConnectionState2.Disconnected)
          listener.reconnect(deviceId);
      }
    }, 1000L);
  }

  @Override
  public void onProgramUpdated(String deviceId, DeviceProgram program, boolean isVolumeChange) {
    HearingAidDevice device = hearingAids.getDevice(deviceId);
    if (!DeviceUtils.isActive(device)) {
      LogDispatcher.debug(TAG, "onProgramUpdated() | device not initialized");
      return;
    }
    LogDispatcher.debug(TAG, "onProgramUpdated() | " + DeviceUtils.describe(device) + ", blockResponse: " + isVolumeChange + ", " + program.toString());
    // The program is saved under the device's side, then the device's current data is written back
    // through setDeviceDataRaw. isVolumeChange is only logged.
    settingsStore.saveProgram(device.getSide(), program);
    hearingAids.setDeviceDataRaw(deviceId, hearingAids.getDeviceData(deviceId));
  }

}
