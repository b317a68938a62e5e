package com.dornevia.falcon.service.hearigaids.notification;

import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.change.MixerSettings;
import com.dornevia.falcon.service.hearigaids.change.MuteNotifier;
import com.dornevia.falcon.service.hearigaids.change.VolumeNotifier;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks for device events. Implemented by {@link DeviceNotifier}, which notifies the upper
 * layers through {@link Notifier}.
 */
public interface DeviceEventListener {

  /**
   * Clears the pending volume events of both sides.
   */
  void resetHearingAids();

  /**
   * Notify the delegate (broadcast messages by default) of the mute state of the devices.
   *
   * @param device1 first device.
   * @param device2 second device.
   */
  void notifyDevicePair(HearingAidDevice device1, HearingAidDevice device2);

  /**
   * Notify the delegate (broadcast messages by default) of a program change.
   *
   * @param device         first device.
   * @param device2        second device.
   * @param oldDeviceData  old device data
   * @param newDeviceData  new device data
   * @param programsLoaded program loaded.
   * @param devicePrograms list of device programs
   */
  void notifyProgramListChange(HearingAidDevice device, HearingAidDevice device2,
      DeviceData oldDeviceData, DeviceData newDeviceData, boolean programsLoaded, List<HearingAidProgram> devicePrograms);

  /**
   * Like notifyProgramListChange, but finetuningChanged is passed on to the program action as its
   * finetuning override, which notifyProgramListChange always sets to false. In DeviceNotifier
   * nothing is sent when the new data is null or equal to the old data. A call arriving within 600
   * ms of the device's last active program change is dropped, and that side's queued volume events
   * are cleared.
   */
  void notifyProgramChange(HearingAidDevice hearingAidDevice, HearingAidDevice hearingAidDevice1, DeviceData oldData, DeviceData newData,
      boolean b, List<HearingAidProgram> hiProgramsFromDuplicateIds, boolean finetuningChanged);

  /**
   * Notify the delegate (broadcast messages by default) of the updated data.
   *
   * @param device         first device.
   * @param device2        second device.
   * @param oldDeviceData  old device data
   * @param newDeviceData  new device data
   * @param programsLoaded program loaded.
   * @param devicePrograms list of device programs
   * @param hiProgram      Hi programs from device
   */
  void notifyDeviceDataChange(HearingAidDevice device, HearingAidDevice device2, DeviceData oldDeviceData,
      DeviceData newDeviceData, boolean programsLoaded,
      List<HearingAidProgram> devicePrograms, HearingAidProgram hiProgram);

  /**
   * Notify the delegate (broadcast messages by default) of a connection change of the device.
   *
   * @param device         Device.
   * @param connectionFlag Flag passed on with the connection change.
   */
  void notifySettingsChangeWithFlag(HearingAidDevice device, ConnectionState2 connectionState,
      ConnectionState connectionStateReason, boolean connectionFlag);

  /**
   * Notify the delegate (broadcast messages by default) of a connection change of the device.
   *
   * @param device The device.
   */
  void notifySettingsChange(HearingAidDevice device, ConnectionState2 connectionState, ConnectionState connectionStateReason);

  /**
   * Sets the listener for streaming state changes.
   *
   * @param listener streaming state listener.
   */
  void setStatusListener(MixerSettings listener);

  /**
   * Sets the listener for volume events.
   *
   * @param notifier volume listener.
   */
  void applySettings(VolumeNotifier notifier);

  /**
   * Set the notifier
   *
   * @param notifier notifier to pass action.
   */
  void setNotifier(Notifier notifier);

  /**
   * Notify the Program list to the app.
   *
   * @param devicePrograms list of {@link HearingAidProgram}
   */
  void notifyProgramList(ArrayList<HearingAidProgram> devicePrograms);

  /**
   * Add a mute state change handler for any mute state updates.
   *
   * @param muteListener listener for mute state changes.
   */
  void setDataListener(MuteNotifier muteListener);

  /**
   * Notifies a finetuning change of the provided device.
   *
   * @param device device.
   */
  void notifyDevice(HearingAidDevice device);
}
