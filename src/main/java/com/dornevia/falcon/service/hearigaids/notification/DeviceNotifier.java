/*
 * Turns hearing aid state changes into Action objects handed to a Notifier, and routes volume
 * changes into a VolumeBroadcaster queue and streaming and mute flips to optional listeners.
 * notifyDeviceDataChange compares old and new DeviceData field by field and emits one action or
 * callback per changed aspect, while notifyProgramChange emits a single ProgramAction. Both first
 * check timestamps held by the BaseDataModel store and drop changes that arrive within 600 ms,
 * clearing that side's queued volume events instead. The store is read on every
 * notifyProgramChange call and by the program, volume and mute paths of notifyDeviceDataChange, so
 * setDeviceStore must be called before those.
 */
package com.dornevia.falcon.service.hearigaids.notification;

import android.content.Context;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.VolumeBroadcaster;
import com.dornevia.falcon.service.hearigaids.api.BaseDataModel;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.TimestampedId;
import com.dornevia.falcon.service.hearigaids.ble.GattFlags;
import com.dornevia.falcon.service.hearigaids.action.BatteryChangedAction;
import com.dornevia.falcon.service.hearigaids.action.ConnectionAction;
import com.dornevia.falcon.service.hearigaids.action.FinetuningChangedAction;
import com.dornevia.falcon.service.hearigaids.action.MutedStateAction;
import com.dornevia.falcon.service.hearigaids.action.ProgramAction;
import com.dornevia.falcon.service.hearigaids.action.ProgramListAction;
import com.dornevia.falcon.service.hearigaids.action.SoundMixerAction;
import com.dornevia.falcon.service.hearigaids.change.MixerSettings;
import com.dornevia.falcon.service.hearigaids.change.MuteNotifier;
import com.dornevia.falcon.service.hearigaids.change.VolumeNotifier;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements {@link DeviceEventListener} and notifies the upper layers through
 * the {@link Notifier}
 */
public class DeviceNotifier implements DeviceEventListener {

  private static final String TAG = "d";
  /**
   * Owns the per-side volume event queue. It is assigned only in the constructor, so it is never
   * null, and it is cleared for a side whenever a change is suppressed or the program changes.
   */
  private VolumeBroadcaster hearingAidController;
  /**
   * Optional; while null, streaming flag changes are not reported.
   */
  private MixerSettings statusListener;
  private Notifier notifier;
  /**
   * Optional; while null, sound-in mute callbacks are skipped, though a MutedStateAction is still
   * sent.
   */
  private MuteNotifier dataListener;
  /**
   * Null until setDeviceStore is called; it supplies the debounce timestamps and the program and
   * settings stores.
   */
  private BaseDataModel deviceStore;

  /**
   * Default constructor.
   *
   * @param context android context
   */
  public DeviceNotifier(Context context) {
    // Defaults to a BroadcastNotifier, so actions go out as system-wide broadcasts unless
    // setNotifier replaces it.
    this(context, new BroadcastNotifier(context));
  }

  /**
   * Constructor.
   *
   * @param context  the android context.
   * @param notifier the notifier to be set.
   */
  public DeviceNotifier(Context context, Notifier notifier) {
    hearingAidController = new VolumeBroadcaster(context);
    this.notifier = notifier;
  }

  @Override
  public void setDataListener(MuteNotifier dataListener) {
    this.dataListener = dataListener;
  }

  @Override
  public void applySettings(VolumeNotifier notifier) {
    // The volume listener is kept by the VolumeBroadcaster, not by this class.
    hearingAidController.setListener(notifier);
  }

  @Override
  public void setStatusListener(MixerSettings statusListener) {
    this.statusListener = statusListener;
  }

  @Override
  public void resetHearingAids() {
    // Drops queued volume events for both sides.
    hearingAidController.clearSide(Side.LEFT);
    hearingAidController.clearSide(Side.RIGHT);
  }

  @Override
  public void setNotifier(Notifier notifier) {
    this.notifier = notifier;
  }

  /**
   * Set the Device store.
   *
   * @param deviceStore Device storage (DataStore)
   */
  public void setDeviceStore(BaseDataModel deviceStore) {
    this.deviceStore = deviceStore;
  }

  @Override
  public void notifySettingsChange(HearingAidDevice device, ConnectionState2 connectionState,
      ConnectionState connectionStateReason) {
    // Every connection change becomes exactly one ConnectionAction.
    notifier.notify(new ConnectionAction(device, connectionState, connectionStateReason));
  }

  @Override
  public void notifySettingsChangeWithFlag(HearingAidDevice device, ConnectionState2 connectionState,
      ConnectionState connectionStateReason, boolean connectionFlag) {
    notifier.notify(new ConnectionAction(device, connectionState, connectionStateReason, connectionFlag));
  }

  @Override
  public void notifyDeviceDataChange(HearingAidDevice device, HearingAidDevice device2, DeviceData oldDeviceData, DeviceData newDeviceData,
      boolean programsLoaded, List<HearingAidProgram> devicePrograms, HearingAidProgram hiProgram) {
    String deviceId = device.getId();

    // A debounced change still clears this side's queued volume events and then reports nothing at
    // all.
    if (isDataChangeIgnored(device, newDeviceData, hiProgram, deviceId)) {
      hearingAidController.clearSide(device.getSide());
      return;
    }

    // Equality only picks the log level; processing continues even when nothing changed.
    if (newDeviceData.equals(oldDeviceData)) {
      LogDispatcher.info(TAG, "notifyDeviceDataChange() | "
          + DeviceUtils.describe(device)
          + ", device data didn't change: " + newDeviceData.toString());
    } else {
      LogDispatcher.verbose(TAG, "notifyDeviceDataChange() | "
          + DeviceUtils.describe(device)
          + ", new device data: " + newDeviceData.toString());
    }

    final int oldSoundIn = oldDeviceData.getSoundInVolumeLevel();
    final int newSoundIn = newDeviceData.getSoundInVolumeLevel();
    // A sound-in level change queues a VolumeEvent with a fixed last argument of 3, whereas the
    // program volume event further down passes the program's getProgVcMode().
    if (oldSoundIn != newSoundIn) {
      hearingAidController.addEvent(new VolumeBroadcaster.VolumeEvent(device.getSide(), newDeviceData.getSoundInVolumeLevel(), 3));

    }

    // Each streaming flag that flips yields one callback with its new value; for example, TV going
    // from false to true calls onTvStreamingChanged(true).
    if (statusListener != null) {
      if (newDeviceData.isTvStreaming() != oldDeviceData.isTvStreaming()) {
        statusListener.onTvStreamingChanged(newDeviceData.isTvStreaming());
      }
      if (newDeviceData.isWlinkStreaming() != oldDeviceData.isWlinkStreaming()) {
        statusListener.onWLinkStreamingChanged(newDeviceData.isWlinkStreaming());
      }
      if (newDeviceData.isMfiStreaming() != oldDeviceData.isMfiStreaming()) {
        statusListener.onMfiStreamingChanged(newDeviceData.isMfiStreaming());
      }
    }

    if (dataListener != null) {
      // Only the GattFlags.hasFlagTwo bit of the mute value is compared, so a mute change that
      // leaves that bit alone fires no callback here, though it can still produce a
      // MutedStateAction below.
      boolean old = GattFlags.hasFlagTwo(oldDeviceData.getMute());
      boolean updated = GattFlags.hasFlagTwo(newDeviceData.getMute());

      if (old != updated) {
        dataListener.onSoundInMuteChanged(device.getSide(), updated);
      }
    }

    final boolean isVcModeChanged = oldDeviceData.getSoundInVolumeLevel() != newDeviceData.getSoundInVolumeLevel();

    final boolean isMicModeChanged = oldDeviceData.getMicVolumeLevel() != newDeviceData.getMicVolumeLevel();

    // The mixer action needs both the sound-in and microphone levels to have changed and
    // isMtOrZenPlatform() to hold for the current program.
    final boolean isMixerChanged =
        isVcModeChanged && isMicModeChanged && device.getCurrentProgram().isMtOrZenPlatform();

    if (isMixerChanged) {
      notifier.notify(new SoundMixerAction(device));
    }

    // Read before the program branch. Both volumes are indexed by the current program's
    // getProgVcMode(), so each volume array needs an entry at that index.
    final int oldVolume = oldDeviceData.getVolumeLevels()[device.getCurrentProgram().getProgVcMode()];

    final boolean isProgramChanged = newDeviceData.getProgramKey() != oldDeviceData.getProgramKey();
    final boolean isMuteChanged = newDeviceData.getMute() != oldDeviceData.getMute();

    // A program change discards queued volume events for this side, and the volume and mute
    // branches below are skipped for it.
    if (isProgramChanged) {
      hearingAidController.clearSide(device.getSide());

      // hasDexModeDevice is true when any program has a key that DeviceProgram.isValidProgramKey
      // accepts; when that holds and the list is not loaded, the ProgramAction is held back.
      if (hasDexModeDevice(devicePrograms) && !programsLoaded) {
        LogDispatcher.info(TAG, "onDeviceDataChanged() | Don't post program changes, one HA is still in dex mode");
      } else {
        // Built from device.getData(), not newDeviceData, unlike notifyProgramChange.
        ProgramAction programAction =
            new ProgramAction(device, device2, device.getData(), deviceStore.getProgramStore(),
                deviceStore.getSettingsStore(), deviceStore.getSidePair());
        LogDispatcher.debug(TAG, "notifyDeviceDataChange() | programListChanged = " + programsLoaded);
        // The program list is attached, as a copy, only when programs are loaded.
        if (programsLoaded) {
          programAction.setProgramList(new ArrayList<>(devicePrograms));
        }
        notifier.notify(programAction);
      }
    }

    final int newVolume = newDeviceData.getVolumeLevels()[device.getCurrentProgram().getProgVcMode()];

    final boolean isVolumeChanged = (newVolume != oldVolume);
    // Volume is reported only when the program key stayed the same.
    if (!isProgramChanged && isVolumeChanged) {
      // The settings store gets the first chance; a volume event is queued only when
      // hasChanged returns false.
      if (!deviceStore.getSettingsStore().hasChanged(device, newVolume)) {
        hearingAidController.addEvent(new VolumeBroadcaster.VolumeEvent(device.getSide(), newVolume,
            device.getCurrentProgram().getProgVcMode()));
      }
    }

    // Likewise, mute sends a MutedStateAction only when the program did not change and only when
    // the program store's hasChanged returns false for the new mute value.
    if (!isProgramChanged && isMuteChanged) {
      int mute = newDeviceData.getMute();
      if (!deviceStore.getProgramStore().hasChanged(device, mute)) {
        notifier.notify(new MutedStateAction(device, device2));
      }
    }

    // A difference in any one of the low, mid or high finetuning values sends a single
    // FinetuningChangedAction.
    final boolean isFinetuningChanged = (
        newDeviceData.getFinetuningLow() != oldDeviceData.getFinetuningLow())
        || (newDeviceData.getFinetuningMid() != oldDeviceData.getFinetuningMid())
        || (newDeviceData.getFinetuningHigh() != oldDeviceData.getFinetuningHigh());
    if (isFinetuningChanged) {
      notifier.notify(new FinetuningChangedAction(device));
    }

    // Battery changes are sent regardless of the program check above.
    final boolean isBatteryChanged = newDeviceData.getBatteryLevel() != oldDeviceData.getBatteryLevel();
    if (isBatteryChanged) {
      notifier.notify(new BatteryChangedAction(device));
    }

  }

  /**
   * Notify app and other components about the program list change.
   *
   * @param strongDevice   First Hearing aid device instance
   * @param weakDevice     Second Hearing aid device instance
   * @param oldDeviceData  Old data of device
   * @param newDeviceData  New data of device
   * @param programsLoaded Flag indicating whether the program list was loaded
   * @param devicePrograms List of programs
   */
  @Override
  public void notifyProgramListChange(HearingAidDevice strongDevice, HearingAidDevice weakDevice, DeviceData oldDeviceData,
      DeviceData newDeviceData, boolean programsLoaded, List<HearingAidProgram> devicePrograms) {
    // Same as notifyProgramChange, with the finetuning override forced to false.
    notifyProgramChange(strongDevice, weakDevice, oldDeviceData, newDeviceData, programsLoaded, devicePrograms, false);
  }

  @Override
  public void notifyProgramChange(final HearingAidDevice device, final HearingAidDevice device2, final DeviceData oldDeviceData,
      final DeviceData newDeviceData,
      final boolean programsLoaded, final List<HearingAidProgram> devicePrograms, final boolean isFineTuningChanged) {

    final String newDeviceId = device.getId();
    // Wall-clock milliseconds, compared against the active-device timestamp in
    // isProgramChangeIgnored.
    final long timestamp = new Date().getTime();

    // Null data is only logged here; the debounce still runs, and the check below then sends
    // nothing.
    if (newDeviceData == null) {
      LogDispatcher.debug(TAG, "notifyProgramChange(");
    }

    if (isProgramChangeIgnored(newDeviceData, newDeviceId, timestamp)) {
      hearingAidController.clearSide(device.getSide());
      return;
    }

    // Sends only when new data exists and differs from the old data; equals is called on the new
    // data, so the old data may be null.
    if (newDeviceData != null && !newDeviceData.equals(oldDeviceData)) {
      LogDispatcher.debug(TAG, "notifyProgramChange("
          + newDeviceId
          + ","
          + newDeviceData.getProgramKey()
          + ", wups = " + newDeviceData.getWupsVolumeLevel() + " )");

      // Unlike notifyDeviceDataChange, the action uses newDeviceData and carries the finetuning
      // override flag.
      ProgramAction programAction =
          new ProgramAction(device, device2, newDeviceData,
              deviceStore.getProgramStore(), deviceStore.getSettingsStore(), deviceStore.getSidePair());

      if (programsLoaded) {
        programAction.setProgramList(new ArrayList<>(devicePrograms));
      }

      programAction.setFinetuningOverride(isFineTuningChanged);
      notifier.notify(programAction);
    }

  }

  @Override
  public void notifyDevicePair(HearingAidDevice device1, HearingAidDevice device2) {
    // The action covers both devices, but the listener is told only about device1's side, using
    // its hasFlagTwo mute bit.
    MutedStateAction muteStateAction = new MutedStateAction(device1, device2);
    notifier.notify(muteStateAction);
    if (dataListener != null) {
      boolean isMuted = GattFlags.hasFlagTwo(device1.getMute());
      dataListener.onSoundInMuteChanged(device1.getSide(), isMuted);
    }
  }

  @Override
  public void notifyProgramList(ArrayList<HearingAidProgram> devicePrograms) {
    notifier.notify(new ProgramListAction(devicePrograms));
  }

  @Override
  public void notifyDevice(HearingAidDevice device) {
    notifier.notify(new FinetuningChangedAction(device));
  }

  /**
   * Ignores data changes that arrive within 600ms of the last data or program change of the device.
   */
  private boolean isDataChangeIgnored(HearingAidDevice device, DeviceData newDeviceData,
      HearingAidProgram currentProgram, String deviceId) {
    // Debouncing applies only when the program is non-null and isMtOrZenPlatform() holds;
    // otherwise the change always passes.
    if (currentProgram == null || !currentProgram.isMtOrZenPlatform()) {
      return false;
    }

    long currentTime = System.currentTimeMillis();
    // Pending timestamps are checked before active ones, each with a strict 600 ms window: a stamp
    // of 1000 ignores a change at 1599 but not one at 1600.
    TimestampedId pendingChange = deviceStore.getPendingDevices().get(deviceId);
    if (pendingChange != null && currentTime < pendingChange.getTimestamp() + 600) {
      LogDispatcher.info(TAG, "notifyDeviceDataChange() | "
          + DeviceUtils.describe(device)
          + ", last data change happened "
          + (currentTime - pendingChange.getTimestamp())
          + "ms ago,  required 600ms - ignoring. Device data: "
          + newDeviceData.toString());

      return true;
    }
    TimestampedId activeChange = deviceStore.getActiveDevices().get(deviceId);
    if (activeChange != null && currentTime < activeChange.getTimestamp() + 600) {
      LogDispatcher.info(TAG, "notifyDeviceDataChange() | "
          + DeviceUtils.describe(device)
          + ", last program change happened "
          + (currentTime - activeChange.getTimestamp())
          + "ms ago  required 600ms - ignoring. Device data: "
          + newDeviceData.toString());

      return true;
    }

    return false;
  }

  private boolean isProgramChangeIgnored(DeviceData newDeviceData, String newDeviceId, long timestamp) {
    // Unlike isDataChangeIgnored, only the active-device map is consulted and no platform check
    // applies; for example, a stamp of 1000 and a timestamp of 1550 ignore the change.
    if (deviceStore.getActiveDevices().containsKey(newDeviceId)) {
      TimestampedId timestampedId = deviceStore.getActiveDevices().get(newDeviceId);
      if (timestamp < timestampedId.getTimestamp() + 600) {
        LogDispatcher.debug(TAG, "notifyProgramChange("
            + newDeviceId
            + ","
            + (newDeviceData == null ? "null"
                : newDeviceData.getProgramKey() + ", wups = " + newDeviceData.getWupsVolumeLevel())
            + " ) IGNORED2!");
        return true;
      }
    }

    return false;
  }

  /**
   * Returns on the first valid key; an empty list gives false.
   */
  private boolean hasDexModeDevice(final List<? extends DeviceProgram> devicePrograms) {
    for (DeviceProgram devicePrgram : devicePrograms) {
      if (DeviceProgram.isValidProgramKey(devicePrgram.getProgramKey())) {
        return true;
      }
    }
    return false;
  }
}
