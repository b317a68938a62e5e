/*
 * Runs as a bound Android service between the app's screens and the Bluetooth hearing aids;
 * callers reach it through LocalBinder and call its volume, mixer, fine-tuning, program, lock and
 * power methods. Most setters take one path: find the device for a side in the model from
 * getSideConnection, change its DeviceData or programs there, tell the state observer, then send
 * the write through the DeviceCommands handler that connect4 builds. setDeviceData handles a
 * freshly read device: it aligns programs, fine-tuning and mixer with the opposite side, sets the
 * connection state and may start a phased firmware update. The handler must exist before most
 * calls.
 */
package com.dornevia.falcon.service.hearigaids;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.BluetoothAdapterSource;
import com.dornevia.falcon.service.firmwareupdater.DeviceUpdater;
import com.dornevia.falcon.service.firmwareupdater.DeviceUpdaterImpl;
import com.dornevia.falcon.service.hearigaids.ble.ConnectionFactory;
import com.dornevia.falcon.service.hearigaids.ble.DeviceCommands;
import com.dornevia.falcon.service.hearigaids.ble.GattFlags;
import com.dornevia.falcon.service.hearigaids.ble.ValueListener;
import com.dornevia.falcon.service.hearigaids.change.MixerSettings;
import com.dornevia.falcon.service.hearigaids.change.MuteNotifier;
import com.dornevia.falcon.service.hearigaids.change.VolumeNotifier;
import com.dornevia.falcon.service.hearigaids.config.settings.FineTuning;
import com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.ModelNameParser;
import com.dornevia.falcon.service.hearigaids.model.TimestampedId;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.hearigaids.mixer.SoundMixerCalculator;
import com.dornevia.falcon.service.hearigaids.mixer.MixerPosition;
import com.dornevia.falcon.service.hearigaids.pairing.Converter;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceGroups;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;
import com.dornevia.falcon.service.hearigaids.pairing.TvPairingKt;
import com.dornevia.falcon.service.hearigaids.status.ChannelState;
import com.dornevia.falcon.service.hearigaids.status.DeviceSettings;
import com.dornevia.falcon.service.hearigaids.status.IntPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Binds to clients through LocalBinder and implements DeviceManager and UpdaterService on top of
 * the shared model, observer, controller and storage that the HearingAidService base class
 * supplies through its getters.
 */
public class HaDeviceService extends HearingAidService implements DeviceManager, UpdaterService {


    private static final String TAG = "HaDeviceService";
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Null until connect4 or setHandler runs. disconnectAll, disconnect and onDestroy check for
	 * null; the other methods that use it do not, so connect4 must run before them.
	 */
	private DeviceCommands hearingAidHandler; // the device controller

	/**
	 * Signed difference offset minus current level from the last non-manual computeVolumeStep call
	 * for the left side, for example 7 - 5 = 2. A manual call that lands exactly on the current
	 * level reads it to choose the step, then resets it to 0.
	 */
	private int leftVolumeStep;

	/**
	 * Right-side counterpart of leftVolumeStep, written and reset by computeVolumeStep in the same
	 * way.
	 */
	private int rightVolumeStep;

    /**
     * Device set given to setDemoSettings; startDemoDevices and exitDemoMode both hand it to the
     * connection factory, so it must be set before either is called.
     */
    private DeviceSet demoSettings;

	/**
	 * One DeviceUpdater per side, created on first use in updateAsRequired, which also registers
	 * its RF update receiver; onDestroy unregisters the LEFT and RIGHT entries.
	 */
	private Map<Side, DeviceUpdater> deviceControllers;

	/**
	 * Bluetooth-off flag per side, keyed by Side.name(); written by setBluetoothOff and read by
	 * isMuted, which treats a missing key as false.
	 */
	private Map<String, Boolean> muteStates;

    /**
     * Holds the current device configuration (set by setDemoSettings, enterDemoMode and
     * exitDemoMode) and builds a new DeviceCommands handler from it each time connect4 runs.
     */
    private ConnectionFactory hearingAidModel;

    /**
     * Bound to the main looper so proximity values can be posted to the observable fields on the
     * UI thread, whatever thread the RSSI callback arrives on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * This value indicates in which direction the volume
	 * was being changed last time.
	 *
	 * <i>0 = unknown, 1 = up, (-1) = down</i>
	 */
	private int volumeDirection = 0;


	/**
	 * A single instance for the service's lifetime; setHandler registers it on every new handler,
	 * so its RSSI filters and proximity fields survive handler replacement.
	 */
	private ProximityCallbacks proximityCallbacks = new ProximityCallbacks();

	private final IBinder binder = new LocalBinder();

    /**
     * DEMO MODE indicator
     */
    private boolean demoMode = false;


    /**
     * Gives in-process clients direct access to this service object after binding, instead of
     * going through a remote interface.
     */
    public class LocalBinder extends Binder {
        public HaDeviceService getService() {
            return HaDeviceService.this;
        }
    }

	@Override
	public void onCreate() {
		// The base class must finish its own setup before the factory and the maps below are
		// created.
		super.onCreate();
		LogDispatcher.debug(TAG, "onCreate()");

        // Created before anything that may call setDemoSettings or connect4, both of which use
        // hearingAidModel without a null check.
        hearingAidModel = new ConnectionFactory();

        demoMode = false;
        initComponents();

		// Created only after the base initialization, so updateAsRequired, setBluetoothOff and
		// isMuted must not run before onCreate.
		deviceControllers = new HashMap<>();
		muteStates = new HashMap<>(2);
	}

    /**
     * Swaps the observer on the side's FirmwareUpdater update data: the callback stored earlier is
     * removed first, so repeated calls leave just one callback registered through this path. Does
     * nothing when no updater exists yet for that side, so a callback given before
     * updateHearingAid creates one is not kept.
     */
    public void setFirmwareCallback(Side side, Observable.OnPropertyChangedCallback callback) {
        if (FirmwareUpdater.getUpdater(side) != null) {
            if (FirmwareUpdater.getUpdater(side).getFirmwareCallback() != null) {
                FirmwareUpdater.getUpdater(side).getUpdateData().removeOnPropertyChangedCallback(FirmwareUpdater.getUpdater(side).getFirmwareCallback());
            }
            FirmwareUpdater.getUpdater(side).setFirmwareCallback(callback);
            FirmwareUpdater.getUpdater(side).getUpdateData().addOnPropertyChangedCallback(callback);
        }
    }

    /**
     * Same swap as setFirmwareCallback, applied to the updater's update text and its stored RF
     * callback.
     */
    public void setRfCallback(Side side, Observable.OnPropertyChangedCallback callback) {
        if (FirmwareUpdater.getUpdater(side) != null) {
            if (FirmwareUpdater.getUpdater(side).getRfCallback() != null) {
                FirmwareUpdater.getUpdater(side).getUpdateText().removeOnPropertyChangedCallback(FirmwareUpdater.getUpdater(side).getRfCallback());
            }
            FirmwareUpdater.getUpdater(side).setRfCallback(callback);
            FirmwareUpdater.getUpdater(side).getUpdateText().addOnPropertyChangedCallback(callback);
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the handler's broadcast receivers and closes its connections; unlike
        // setHandler, no disconnectAll is sent first.
        if (hearingAidHandler != null) {
            hearingAidHandler.unregisterReceivers();
            hearingAidHandler.closeAll();
        }
		// Only LEFT and RIGHT updaters are unregistered; an updater exists for a side only if
		// updateAsRequired ran for it.
		if (deviceControllers != null) {
			if (deviceControllers.get(Side.LEFT) != null) {
				deviceControllers.get(Side.LEFT).unregisterRfUpdateReceiver(this);
			}
			if (deviceControllers.get(Side.RIGHT) != null) {
				deviceControllers.get(Side.RIGHT).unregisterRfUpdateReceiver(this);
			}
		}
    }


	public boolean isDemoMode() {
		return demoMode;
	}

    /**
     * This setter (initializer) is responsible for assuring
     * the DeviceHandler object can communicate with the hearing aids.
     *
     * @param handler
     * the fully-initialized hearing aid controller
     */
    protected void setHandler(DeviceCommands handler) {
        // Tears down the previous handler in order (receivers, then disconnect, then close) before
        // replacing it, so two handlers never stay registered at once.
        if (hearingAidHandler != null) {
            hearingAidHandler.unregisterReceivers();
            hearingAidHandler.disconnectAll();
            hearingAidHandler.closeAll();
        }

        this.hearingAidHandler = handler;
        // The proximity listener is shared across handlers, so RSSI reads started before a
        // reconnect keep reporting into the same fields.
        this.hearingAidHandler.setValueListener(proximityCallbacks);
        // One callback object serves as both the connection listener and the state listener of the
        // new handler.
        DeviceComCallback comCallback = new DeviceComCallback();
        hearingAidHandler.setListener(comCallback);
        hearingAidHandler.setStateListener(comCallback);
    }

    /**
     * Enters demo mode with the settings from setDemoSettings; it fails if those were never set,
     * because enterDemoMode iterates over them.
     */
    public void startDemoDevices() {
      enterDemoMode(demoSettings);
    }

    public void enterDemoMode(DeviceSet settings) {
         // Builds a comma-separated list of device descriptions for the log only; for two devices
         // it reads "A, B" with no leading separator.
         StringBuilder sb = new StringBuilder();
         for (HearingAidDevice device : settings.copyDevices()) {
            if (sb.length() != 0) {
               sb.append(", ");
            }
            sb.append(DeviceUtils.describe(device));
         }

         LogDispatcher.debug(TAG, "enterDemoMode() | " + sb.toString());

      // Links are dropped before the demo flag changes, then the flag is persisted to device
      // storage and the config replaced, so connect4 builds the new handler in the new mode.
      disconnectAll();
      demoMode = true;
      getDeviceStorage().setDemoMode(demoMode);
		hearingAidModel.setConfig(settings);
		connect4();
    }

	/**
	 * Leaves demo mode the same way it was entered: disconnect, persist the flag, reload the
	 * demoSettings configuration, then rebuild the handler.
	 */
	public void exitDemoMode() {
		LogDispatcher.debug(TAG, "exitDemoMode()");
		disconnectAll();
		demoMode = false;
        getDeviceStorage().setDemoMode(demoMode);
        hearingAidModel.setConfig(demoSettings);

		connect4();
	}

	public DeviceCommands getHandler() {
		return hearingAidHandler;
	}

	/**
     * Creates the hearing-aid handler from the current configuration.
     */
    public void connect4() {
		LogDispatcher.debug(TAG, "connect()");

		// initComponents runs again before the factory reads the side connection, state observer,
		// controller and device storage that it passes to the new handler.
		initComponents();
		setHandler(hearingAidModel.createDevice(this, getSideConnection(), this, getStateObserver(), getController(), getDeviceStorage(), demoMode));
        // Asks the new handler to look for devices it already knows; this is what starts
        // connections after a rebuild.
        hearingAidHandler.checkForKnownDevices();
    }

	@Override
	public void reconnect(String bid) {
		hearingAidHandler.reconnect(bid);
	}

    public void disconnectAll() {
		LogDispatcher.debug(TAG, "disconnect()");
		// Safe to call before connect4: with no handler it only logs and returns.
		if (hearingAidHandler == null) {
			LogDispatcher.info(TAG, "disconnect() | HaDeviceHandler not yet setup");
			return;
		}
        hearingAidHandler.disconnectAll();
    }

	@Override
	public void disconnect(String deviceId) {
		LogDispatcher.debug(TAG, "disconnect(" + deviceId + ")");
		if (hearingAidHandler == null) {
			LogDispatcher.info(TAG, "disconnect() | HaDeviceHandler not yet setup");
			return;
		}
		hearingAidHandler.disconnect(deviceId);
	}

    public ConnectionState getModel() {
        return getSideConnection().getConnectionState();
    }

	public List<HearingAidProgram> getPrograms() {
		return getSideConnection().getChannels();
	}

	@Override
	public HearingAidProgram getCurrentVolume() {
		LogDispatcher.debug(TAG, "getSelectedProgram()");
		HearingAidDevice device = getSideConnection().getActiveDevice();
		if (DeviceUtils.isActive(device)) {
			return getVolumeLevel(device.getData().getProgramKey());
		}

		LogDispatcher.debug(TAG, "getSelectedProgram() | returned null");
		return null;
	}

	@Override
	public HearingAidProgram getVolumeLevel(int programKey) {
		return getSideConnection().getChannel(programKey);
	}

	@Override
	public int getVolume(Side side) {
		HearingAidDevice device = getSideConnection().getDeviceForSide(side);
		if (device != null && device.isUsable()) {
			return device.getData().getVolumeLevels()[device.getCurrentProgram().getProgVcMode()];
		}
		return 0;
	}

	/**
	 * For a custom program the stored program's own volume at its VC mode is returned; otherwise
	 * the live level from the device data at that VC mode index. Returns 0 when the side has no
	 * usable device.
	 */
	public int getProgramVolume(Side side, int mProgramKey) {
		HearingAidDevice device = getSideConnection().getDeviceForSide(side);
		if (device != null && device.isUsable()) {
			DeviceProgram mProgram = device.getProgram(mProgramKey);
			if (mProgram.isCustomProgram()) {
				return mProgram.getVolumeAt(device.getProgram(mProgramKey).getProgVcMode());
			} else {
				return device.getData().getVolumeLevels()[device.getProgram(mProgramKey).getProgVcMode()];
			}
		}
		return 0;
	}

    /**
     * Returns entry 3 of the device's volume level array, or 0 when the side has no usable device.
     */
    @Override
    public int getSideProgram(Side side) {
      HearingAidDevice device = getSideConnection().getDeviceForSide(side);
      if (device != null && device.isUsable()) {
        return device.getData().getVolumeLevels()[3];
      } else {
        return 0;
      }
    }

    /**
     * Fields exist for LEFT and RIGHT from construction, so these two sides never return null
     * here.
     */
    public ObservableField<IntPair> getProximityField(Side side) {
        return proximityCallbacks.proximityFields.get(side);
	}

	/**
	 * Applies a volume level to the given side for its current program.
	 */
	public synchronized void setVolume(Side side, int offset, boolean e2eSync, boolean bwrite) {
		HearingAidDevice device = getSideConnection().getDeviceForSide(side);

		if (!DeviceUtils.isActive(device)) {
			LogDispatcher.info(TAG, "setVolume() | Device: " + DeviceUtils.describe(device) + " not initialized - ignoring");
			return;
		}
		byte level =
		      computeVolumeStep(device, e2eSync, offset, device.getCurrentProgram().getProgVcMode());
		applyVolume(device, offset, bwrite, level, device.getCurrentProgram().getProgVcMode());
	}

    /**
     * The write goes to the hearing aid only when bwrite is true. In that case an inactive device
     * makes the method return before muteStates changes; with bwrite false the flag is stored
     * without any device check.
     */
    public void setBluetoothOff(Side side, boolean bwrite, boolean bluetoothOff) {
        LogDispatcher.verbose(TAG,
                              "setBluetoothOff() | " + "side = " + side.name() + " sendWriteCommand = " + bwrite);
        if (bwrite) {
            HearingAidDevice device = getSideConnection().getDeviceForSide(side);

            if (!DeviceUtils.isActive(device)) {
                LogDispatcher.info(TAG,
                                   "setBluetoothOff() | Device: " + DeviceUtils.describe(device) + " not initialized - ignoring");
                return;
            }

            hearingAidHandler.writeBluetoothOff(device.getId());
        }

        muteStates.put(side.name(), bluetoothOff);
    }

	/**
	 * Reports only the flag cached by setBluetoothOff, not a value read from the device.
	 */
	public boolean isMuted(Side side) {

		if(muteStates.containsKey(side.name())) {
			return muteStates.get(side.name()).booleanValue();
		}

		return false;
	}

	/**
	 * Like setVolume, but the caller chooses the program slot, and isManual chooses the step rule.
	 */
	@Override
	public void setSideVolume(Side side, int volume, boolean isManual, boolean bwrite, int mProgram){
		HearingAidDevice device = getSideConnection().getDeviceForSide(side);

		if (!DeviceUtils.isActive(device)) {
			LogDispatcher.verbose(TAG, "setVolume() | Device: " + DeviceUtils.describe(device) + " not initialized - ignoring");
			return;
		}
		byte step = computeVolumeStep(device, isManual, volume, mProgram);

		applyVolume(device, volume, bwrite, step, mProgram);
	}

	/**
	 * Updates the model first and the hearing aid last. The level goes to the settings store when
	 * present, then into the device data for the slot given by programKey.
	 */
	private void applyVolume(HearingAidDevice device, int volume, boolean bwrite, byte step, int programKey) {
		if (getSideConnection().getSettingsStore() != null) {
			getSideConnection().getSettingsStore().setLevel(device.getSide(), volume);
		}

		// Read before the data changes, from the active device rather than the given one, so the
		// mute and mic checks below use the program state from before this call.
		HearingAidProgram oldDeviceProgram = getCurrentVolume();
		DeviceData data = getSideConnection().getDeviceData(device.getId());
		data.setVolumeLevel(programKey, volume);

		// Mute is cleared only when the active program is muted and its VC mode equals the slot
		// being changed; the current program is then disabled and both sides are reported to the
		// observer.
		boolean isMute = oldDeviceProgram.isMuted() && oldDeviceProgram.getProgVcMode() == programKey;
		if(isMute) {
			data.setMute(0); // clear flags
			getSideConnection().setCurrentProgramEnabled(device.getId(), false);
			getStateObserver().notifyDevicePair(getSideConnection().getDevice(device.getId()), getSideConnection().getOppositeDevice(getSideConnection().getDevice(device.getId())));
		}

    // When the special mic is on and the device's mute value has flag two, the lock is released
    // for this device, and the device's mute value (read after unlocking) replaces the data's.
    if (oldDeviceProgram.isSpecialMicOn() && GattFlags.hasFlagTwo(device.getMute())) {
        setLockedForSide(device, false);
        data.setMute(device.getMute());
        getStateObserver().notifyDevicePair(getSideConnection().getDevice(device.getId()), getSideConnection().getOppositeDevice(device));
    }

        // Pushes the changed data into the model and notifies observers before the program write;
        // isMute tells the handler whether mute was just cleared.
        applyDeviceData(device.getId(), data);
		hearingAidHandler.applyProgram(device.getId(), programKey, volume, step, bwrite, isMute);
	}

    /**
     * Chooses the step code sent with a volume change. Manual calls: offset 0 gives 0; offset
     * equal to max gives 4; offset below the current level, or a falling direction, gives 1;
     * offset equal to the current level with direction 0 takes the side's stored step (negative
     * gives 1, zero gives 2, positive keeps 3) and resets it; any other case keeps 3. Non-manual
     * calls record the direction and the side's signed difference and return 2. Example: 10 steps,
     * level 5, manual offset 9 gives 4, offset 3 gives 1.
     */
    private byte computeVolumeStep(HearingAidDevice device, boolean isManual, int offset, int programKey) {
        int currentLevel = device.getVolumeLevel(programKey);
        // The top level is one less than the step count, for example 10 steps gives a max of 9.
        int max = device.getVolume(programKey) - 1;
        int step = 3;
	    if (isManual) {
	        if (offset == 0) {
                volumeDirection = 0;
                step = 0;
            } else if (offset == max) {
                step = 4;
                volumeDirection = 0;
            } else if (offset < currentLevel || volumeDirection < 0) {
                step = 1;
            } else if (offset <= currentLevel && volumeDirection <= 0) {
                if (offset == currentLevel) {
                    int currentStep;
                    if (device.getSide().equals(Side.LEFT)) {
                        currentStep = leftVolumeStep;
                    } else {
                        currentStep = rightVolumeStep;
                    }

                    if (currentStep <= 0) {
                        step = currentStep < 0 ? 1 : 2;
                    }

                    if(device.getSide().equals(Side.LEFT)) {
                        leftVolumeStep = 0;
                    } else if (device.getSide().equals(Side.RIGHT)) {
                        rightVolumeStep = 0;
                    }
                } else {
                    step = 2;
                }
            }
	    } else {
		    // Equal levels leave volumeDirection unchanged; only a real rise or fall overwrites
		    // it.
		    if (offset > currentLevel) {
		    	volumeDirection = 1;
		    } else if (offset < currentLevel) {
			    volumeDirection = -1;
		    }
		    if (device.getSide().equals(Side.LEFT)) {
			    leftVolumeStep = offset - currentLevel;
		    } else if (device.getSide().equals(Side.RIGHT)) {
			    rightVolumeStep = offset - currentLevel;
		    }
		    step = 2;
	    }

	    LogDispatcher.debug(TAG,
                                "setVolume(" + device.getSide().toString() + ", " + device.getVolumeLevel(programKey) + " -> " + offset + ", " + isManual + ")");
        return (byte) step;
    }

	@Override
	public HearingAidDevice getActiveDevice() {
		return getSideConnection().getActiveDevice();
	}

	/**
	 * Only active devices are returned, unlike getDevices2, which returns every device in the
	 * model.
	 */
	@Override
	public Collection<HearingAidDevice> getDevices() {
		Collection<HearingAidDevice> devices = getSideConnection().getAllDevices();
		Collection<HearingAidDevice> return_sides = new ArrayList<>();
		for(HearingAidDevice device : devices){
			if(DeviceUtils.isActive(device)){
				return_sides.add(device);
			}
		}
		return return_sides;
	}

    public Collection<HearingAidDevice> getDevices2() {
        return getSideConnection().getAllDevices();
    }

	@Override
	public HearingAidDevice getDevice(Side side) {
		return getSideConnection().getDeviceForSide(side);
	}

	/**
	 * Sends the same values to every device in the model; inactive ones are skipped inside
	 * applyFineTuningValues.
	 */
	public void applyFineTuning(FineTuning settings) {
		for (HearingAidDevice device : getSideConnection().getAllDevices()) {
			applyFineTuningValues(device, settings.getValues());
		}
	}

	private void applyFineTuningValues(HearingAidDevice device, int[] finetuningValues) {
		if (!DeviceUtils.isActive(device)) {
			LogDispatcher.info(TAG, "setFinetuning() | " + DeviceUtils.describe(device) + " not initialized - ignoring");
			return;
		}

		LogDispatcher.debug(TAG, "setFinetuning() | " + DeviceUtils.describe(device) + ", values: " + Arrays.toString(finetuningValues));

		// The model is updated and refreshed before the handler write, so the merged data reflects
		// the new values whatever the write outcome.
		getSideConnection().setFinetuning(device.getId(), finetuningValues);
		getSideConnection().refreshDataSet();
		hearingAidHandler.writeFinetuning(device.getId(), finetuningValues);
	}

	/**
	 * Both sides get the same percentage; a side without an active device is skipped.
	 */
	@Override
	public void setSoundMixerLevel(int volumePercentage, boolean e2eSync) {
		setSoundMixer(getDevice(Side.LEFT), volumePercentage, e2eSync);
		setSoundMixer(getDevice(Side.RIGHT), volumePercentage, e2eSync);
	}

	private void setSoundMixer(HearingAidDevice device, int volumePercentage, boolean e2eSync) {
		if (!DeviceUtils.isActive(device)) {
			LogDispatcher.debug(TAG, "setSoundMixer() | HaDevice not ready - discarding");
			return;
		}
		LogDispatcher.debug(TAG, "setSoundMixer() | " + device.getSide().name() + ", percent: " + volumePercentage + ", e2eSync: " + e2eSync);
		SoundMixerCalculator mixerCalculator = new SoundMixerCalculator(device);
		// The calculator turns the percentage into an offset, which toPosition below turns into
		// separate microphone and sound-in levels for this device.
		int userVolumeChange = mixerCalculator.toOffset(volumePercentage);

		// The current program is disabled and both sides are reported before the levels change, as
		// applyVolume does when it clears mute.
		getSideConnection().setCurrentProgramEnabled(device.getId(), false);

		getStateObserver().notifyDevicePair(getSideConnection().getDevice(device.getId()), getSideConnection().getOppositeDevice(getSideConnection().getDevice(device.getId())));

		MixerPosition levels = mixerCalculator.toPosition(userVolumeChange);
		DeviceData data = getSideConnection().getDeviceData(device.getId());
		// Mute flags are cleared, so a mixer change also unmutes the device.
		data.setMute(0); // clear flags
		data.setMicVolumeLevel(levels.getMicLevel());
		data.setSoundInVolumeLevel(levels.getSoundInLevel());

		applyDeviceData(device.getId(), data);
		// e2eSync is passed through to the handler, unlike syncSoundMixer, which always passes
		// false.
		hearingAidHandler.setFlag(device.getId(), levels.getMicLevel(), levels.getSoundInLevel(),
		                          e2eSync);
	}

	/**
	 * Stores new data for one device and tells the observer what changed.
	 */
	private void applyDeviceData(String deviceId, DeviceData data) {
		HearingAidDevice oldDevice = getSideConnection().getDevice(deviceId);
		// Copied before setDeviceData, so the observer receives the values as they were before the
		// change.
		DeviceData oldData = new DeviceData(oldDevice.getData());

		getSideConnection().setDeviceData(deviceId, data);
		// Read after the data is stored and before refreshDataSet, so the observer gets the value
		// as it stands right after setDeviceData.
		boolean programListChanged = getSideConnection().hasChannelsChanged();
		getSideConnection().refreshDataSet();
		getStateObserver().notifyDeviceDataChange(getSideConnection().getDevice(deviceId), getSideConnection().getOppositeDevice(oldDevice), oldData, data, programListChanged, getSideConnection().getChannels(), getSideConnection().getChannel(data.getProgramKey()));
	}

	/**
	 * Version of setSoundMixer used when copying the other side's mixer: it checks isUsable
	 * instead of DeviceUtils.isActive, keeps mute flags and the current program's enabled state,
	 * sends no pair notification and passes false for e2eSync.
	 */
	private void syncSoundMixer(HearingAidDevice device, int volumePercentage) {
		if (device == null || !device.isUsable()) {
			LogDispatcher.debug(TAG, "syncSoundMixer() | HaDevice not ready - discarding");
			return;
		}
		LogDispatcher.debug(TAG, "syncSoundMixer() | " + device.getSide().name() + ", percent: " + volumePercentage);
		SoundMixerCalculator mixerCalculator = new SoundMixerCalculator(device);
		int userVolumeChange = mixerCalculator.toOffset(volumePercentage);

		MixerPosition levels = mixerCalculator.toPosition(userVolumeChange);
		DeviceData data = getSideConnection().getDeviceData(device.getId());
		data.setMicVolumeLevel(levels.getMicLevel());
		data.setSoundInVolumeLevel(levels.getSoundInLevel());

		applyDeviceData(device.getId(), data);

		hearingAidHandler.setFlag(device.getId(), levels.getMicLevel(), levels.getSoundInLevel(), false);
	}


    @Override
	public int getSoundMixerLevel() {
		HearingAidDevice device = getSideConnection().getActiveDevice();
		if (!DeviceUtils.isActive(device)) {
			LogDispatcher.warn(TAG, "getSoundMixer() | Device: " + DeviceUtils.describe(device) + " not initialized");
			return 50;
		}

		SoundMixerCalculator calculator = new SoundMixerCalculator(device);
		int percentage = calculator.toLevel();
		LogDispatcher.debug(TAG, "getSoundMixer() | Device: " + DeviceUtils.describe(device) + ", percentage = " + percentage);
		return percentage;
	}

	@Override
	public int getMaxVolume(int mProgramKey) {
		HearingAidDevice left = getDevice(Side.LEFT);
		HearingAidDevice right = getDevice(Side.RIGHT);
		HearingAidDevice choosenOne = (DeviceUtils.isActive(left) ? left : right);
		if (DeviceUtils.isActive(left) && DeviceUtils.isActive(right))  {
			HearingAidProgram mLeftProgram = HearingAidProgram.createWithOther(left.getProgram(mProgramKey), left, right);
			if(mLeftProgram.hasLeftLevel()){
				choosenOne = left;
			} else {
				choosenOne = right;
			}
		}

		// 50 is returned when no side is active, the same fallback getSoundMixerLevel uses.
		if (!DeviceUtils.isActive(choosenOne)) {
			LogDispatcher.debug(TAG, "getSoundMixer(" + mProgramKey + ") | Device: " + DeviceUtils.describe(choosenOne) + " not initialized");
			return 50;
		}

		SoundMixerCalculator calculator = new SoundMixerCalculator(choosenOne, choosenOne.getProgram(mProgramKey));
		int percentage = calculator.toLevel();
		LogDispatcher.debug(
				TAG, "getSoundMixer(" + mProgramKey + ") | Device: " + DeviceUtils.describe(choosenOne) + ", percentage: " + percentage);
		return percentage;
	}

	/**
	 * Parses the active device's model number; the literal marker is returned when no device is
	 * active.
	 */
	public String getModelName() {
		HearingAidDevice selected = getSideConnection().getActiveDevice();
		if (DeviceUtils.isActive(selected)) {
			return ModelNameParser.parseModel(selected.getDeviceModelNumber());
		}
		return "MODEL_UNKNOWN";
	}

	@Override
	public boolean isSideBonded(Side side) {

		// if the first program is flagged global
		// then we want to check the other program for binaural
		HearingAidDevice device = getSideConnection().getDeviceForSide(side);

        final Side otherSide = side.equals(Side.LEFT) ? Side.RIGHT : Side.LEFT;
        HearingAidDevice otherDevice = getSideConnection().getDeviceForSide(otherSide);

		if(device != null && device.isUsable()) {
			if(otherDevice != null && otherDevice.isUsable() && otherDevice.isFirstProgramFlagged()){
				return otherDevice.isCurrentProgramEnabled();
			} else {
				return device.isCurrentProgramEnabled();
			}
		}
		return false;
	}

	@Override
	public boolean hasSide(Side side) {

		// if the first program is flagged global
		// then we want to check the other program for binaural
		HearingAidDevice device = getSideConnection().getDeviceForSide(side);

        Side otherSide = side.equals(Side.LEFT) ? Side.RIGHT : Side.LEFT;
        HearingAidDevice otherDevice = getSideConnection().getDeviceForSide(otherSide);

		if(device != null && device.isUsable()) {
			if(otherDevice != null && otherDevice.isUsable() && otherDevice.isFirstProgramFlagged()) {
				return otherDevice.isFeatureEnabled(3);
			} else {
				return device.isFeatureEnabled(3);
			}
		}
		return false;
	}

	/**
	 * Each side is passed together with its opposite, so setPowerStateForSide can look at the
	 * other side's first-program flag.
	 */
	@Override
	public void setPowerState(boolean poweron) {

		HearingAidDevice left = getDevice(Side.LEFT);
		HearingAidDevice right = getDevice(Side.RIGHT);

		setPowerStateForSide(left, right, poweron);
		setPowerStateForSide(right, left, poweron);
	}

    /**
     * Enables or disables the current program on the device object and in the model, then writes
     * the device's mute value. When powering on while the other side is usable and its first
     * program is flagged, bit 0 is set in the written value, for example a value of 4 becomes 5.
     */
    private void setPowerStateForSide(HearingAidDevice device, HearingAidDevice otherDevice, boolean poweron) {
        if (device != null && DeviceUtils.isActive(device)) {
            device.setCurrentProgramEnabled(poweron);
            int feature = device.getMute();
            if (poweron && otherDevice != null && otherDevice.isUsable() && otherDevice.isFirstProgramFlagged()) {
                feature |= 1;
            }
			getSideConnection().setCurrentProgramEnabled(device.getId(), poweron);
            hearingAidHandler.writeMutedState(device.getId(), feature);
        }
    }

	@Override
	public void setLocked(boolean locked) {

		HearingAidDevice left = getDevice(Side.LEFT);
		HearingAidDevice right = getDevice(Side.RIGHT);

		setLockedForSide(left, locked);
		setLockedForSide(right, locked);
	}

	/**
	 * Sets the enabled flag of the program at index 3 on the device and in the model; when the
	 * current program's VC mode is 3 its enabled flag follows too. The mute value written is read
	 * after those changes.
	 */
	private void setLockedForSide(HearingAidDevice device, boolean locked){
        if (DeviceUtils.isActive(device)) {
            device.setProgramEnabled(3, locked);
            if(device.getCurrentProgram().getProgVcMode() == 3) {
                getSideConnection().setCurrentProgramEnabled(device.getId(), locked);
            }
            getSideConnection().setProgramEnabled(device.getId(), 3, locked);
            hearingAidHandler.writeMutedState(device.getId(), device.getMute());
        }
	}

	/**
	 * Returns the battery level from the device data for a usable device, or 90 when the side has
	 * none.
	 */
	public int getVolumeMax(Side side) {
		HearingAidDevice device = getSideConnection().getDeviceForSide(side);
		return device != null && device.isUsable() ? device.getData().getBatteryLevel() : 90;
	}

	/**
	 * True when at least one active side reports TV streaming in its data.
	 */
	@Override
	public boolean isConnected() {
		HearingAidDevice left = getSideConnection().getDeviceForSide(Side.LEFT);
		HearingAidDevice right = getSideConnection().getDeviceForSide(Side.RIGHT);

		return (DeviceUtils.isActive(left) && left.getData().isTvStreaming()) || (DeviceUtils.isActive(right) && right.getData().isTvStreaming());
	}


	/**
	 * Wraps the active device's fine-tuning values, or returns a default FineTuning when no device
	 * is active.
	 */
	@Override
	public FineTuning getSettings() {

		HearingAidDevice device = getSideConnection().getActiveDevice();
		if (DeviceUtils.isActive(device)) {
			return new FineTuning(device.getData().getFinetuningValues());
		}
		return new FineTuning();
	}

	/**
	 * @param mProgramKey programKey
	 * @return FineTuning for program
	 */
	public FineTuning getProgramSettings(int mProgramKey) {

		// Looks only at the merged program list; an unknown key returns a default FineTuning.
		for(HearingAidProgram mProgram : getSideConnection().getChannels()){
			if(mProgram.getProgramKey() == mProgramKey){
				return new FineTuning(mProgram.getFinetuning());
			}
		}
		return new FineTuning();
	}

	/**
	 * Switches every device to the program in three passes: first all device data is updated
	 * without notifying, then each device is notified and written, then usage counts are raised.
	 * Updating every side first means each notification already sees the opposite side on the new
	 * program.
	 */
	public void refreshPrograms(int mProgramKey) {
		getStateObserver().resetHearingAids();
		getSideConnection().refreshDataSet();
		// Captured before the switch; applyProgram compares it with the new program to decide
		// whether the stored levels are kept or cleared.
		HearingAidProgram mLastProgram = getCurrentVolume();
		Map<Side, DeviceData> oldValues = new HashMap<>();
		// The data reference for each side is recorded before that side's program state is applied
		// and is passed as the old data when notifying.
		for(HearingAidDevice device : getSideConnection().getAllDevices()) {
			oldValues.put(device.getSide(), device.getData());
			updateDeviceOnProgramChange(device, mProgramKey, false);
		}
		for(HearingAidDevice mDevice : getSideConnection().getAllDevices()){
			if(DeviceUtils.isActive(mDevice)) {
				DeviceData oldData = oldValues.get(mDevice.getSide());
				notifyProgramChange(mDevice, oldData, false);
			}
			applyProgram(mDevice, mProgramKey, mLastProgram);
		}
		// Runs after all writes; only custom programs have their usage count raised, the others
		// are skipped inside incrementUsageCount.
		for(HearingAidDevice mDevice : getSideConnection().getAllDevices()){
			incrementUsageCount(mDevice, mProgramKey);
		}
	}

	/**
	 * Reapplies the stored state of each active device's current program and sends it to the
	 * hearing aid, using step code 2 and e2eSync false.
	 */
	public void refreshProgramData() {
		for(HearingAidDevice mDevice : getSideConnection().getAllDevices()){
			if(DeviceUtils.isActive(mDevice)) {
				DeviceProgram mDeviceProgram = mDevice.getCurrentProgram();
				DeviceData mData = getSideConnection().getDeviceData(mDevice.getId());
				applyProgramState(mDeviceProgram, mData, mDevice);

				applyDeviceData(mDevice.getId(), mData);
				hearingAidHandler.applySettings(mDevice.getId(), mData.getSoundInVolumeLevel(),
				                                mData.getMicVolumeLevel(), mData.getWupsVolumeLevel(), mData.getMute(),
				                                mData.getFinetuningValues(), (byte) 2, false);
			}
		}
	}

	/**
	 * Loads a program's settings into device data. A custom program supplies its own volumes, mute
	 * and fine-tuning; any other program gets the configuration's neutral values, no mute and
	 * all-zero fine-tuning.
	 */
	private void applyProgramState(DeviceProgram mDeviceProgram, DeviceData mData, HearingAidDevice device) {
		if(mDeviceProgram.isCustomProgram()) {
			mData.setSoundInVolumeLevel(mDeviceProgram.getVolume3());
			mData.setMicVolumeLevel(mDeviceProgram.getVolume2());
			mData.setWupsVolumeLevel(mDeviceProgram.getVolume4());

			// The custom program's volumes fill slots 2, 3 and 4 of a new five-entry level array;
			// slots 0 and 1 are set to 0.
			int[] bootVolumes =
			      new int[]{0, 0, mDeviceProgram.getVolume2(), mDeviceProgram.getVolume3(), mDeviceProgram.getVolume4()};
			mData.setVolumeLevels(bootVolumes);
			mData.setMute(mDeviceProgram.getMute());

			mData.setFinetuningValues(mDeviceProgram.getFinetuning());
		} else {
			// The neutral microphone volume is used for the microphone, sound-in and third level
			// alike.
			mData.setMicVolumeLevel(device.getConfig().getNeutralMicVolume());
			mData.setSoundInVolumeLevel(device.getConfig().getNeutralMicVolume());
			mData.setWupsVolumeLevel(device.getConfig().getNeutralMicVolume());

			mData.setMute(0);

			// Only the slot for this program's VC mode is reset to its neutral volume; the other
			// slots keep their previous values.
			mData.setVolumeLevel(mDeviceProgram.getProgVcMode(), device.getConfig().getNeutralVolumes()[mDeviceProgram.getProgVcMode()]);

			int [] fineTuningValues = new int[3];
			fineTuningValues[0] = 0;
			fineTuningValues[1] = 0;
			fineTuningValues[2] = 0;

			mData.setFinetuningValues(fineTuningValues);
		}
	}

    /**
     * Records the program as pending and active, keeps or clears the stored per-side levels, then
     * writes the program to the device.
     */
    private void applyProgram(HearingAidDevice device, int programKey, DeviceProgram mLastProgram) {
        if (!DeviceUtils.isActive(device)) {
            LogDispatcher.debug(TAG, "setProgram(" + programKey + ") | Device not initialized - ignoring");
            return;
        }

        LogDispatcher.debug(TAG, "setProgram() | " + device.getSide() + ", " + programKey);

        DeviceProgram mProgram = device.getProgram(programKey);

        // isTv is true only when a last program was given and either it or the new program is
        // custom. With a null last program it is false even for a custom program, so the levels
        // stored in the first branch below are cleared again afterwards.
        boolean isTv = mLastProgram != null && (mLastProgram.isCustomProgram() || mProgram.isCustomProgram());

        HearingAidDevice otherDevice = getSideConnection().getOppositeDevice(device);

        // Both maps receive an entry with the same key and time, marking when this program was
        // requested for the device.
        getSideConnection().getPendingDevices().put(device.getId(), new TimestampedId(mProgram.getProgramKey(), new Date().getTime()));

        getSideConnection().getActiveDevices().put(device.getId(), 
				new TimestampedId(mProgram.getProgramKey(), new Date().getTime()));
	    // A custom program is not left in the active map. Both sides' current volume and mute are
	    // stored; the opposite side's are written without checking that the stores exist.
	    if(mProgram.isCustomProgram()) {
		    getSideConnection().getActiveDevices().remove(device.getId());
		    if (getSideConnection().getSettingsStore() != null) {
			    getSideConnection().getSettingsStore().setLevel(device.getSide(), device.getCurrentVolume());
		    }
		    getSideConnection().getProgramStore().setLevel(device.getSide(), device.getMute());

		    if (DeviceUtils.isActive(otherDevice)) {
			    getSideConnection().getSettingsStore().setLevel(otherDevice.getSide(), otherDevice.getCurrentVolume());
			    getSideConnection().getProgramStore().setLevel(otherDevice.getSide(), otherDevice.getMute());
		    }
		} else if (isTv) {
		    if (getSideConnection().getSettingsStore() != null) {
			    getSideConnection().getSettingsStore().setLevel(device.getSide(), device.getCurrentVolume());
		    }
		    if (getSideConnection().getProgramStore() != null) {
			    getSideConnection().getProgramStore().setLevel(device.getSide(), device.getMute());
		    }
		    if (DeviceUtils.isActive(otherDevice)) {
			    getSideConnection().getSettingsStore().setLevel(otherDevice.getSide(), otherDevice.getCurrentVolume());
			    getSideConnection().getProgramStore().setLevel(otherDevice.getSide(), otherDevice.getMute());
		    }
		}
		// Switching between two non-custom programs discards any stored levels in both stores.
		if (!isTv) {
		    if (getSideConnection().getProgramStore() != null) {
			    getSideConnection().getProgramStore().clearAll();
		    }
		    if (getSideConnection().getSettingsStore() != null) {
			    getSideConnection().getSettingsStore().clearAll();
		    }
		}
		hearingAidHandler.writeProgram(device.getId(), mProgram);
	}

    /**
     * Loads the program's settings into the device data in the model and sets the program key,
     * notifying the observer only when isOnSync is true. Devices that fail checkPopulated are left
     * unchanged.
     */
    private void updateDeviceOnProgramChange(HearingAidDevice device, int programKey, boolean isOnSync) {

        if (!DeviceUtils.checkPopulated(TAG, device, "updateDeviceOnProgramChange() | " + programKey)) {
            return;
        }

        DeviceProgram mProgram = device.getProgram(programKey);
        HearingAidDevice old = getSideConnection().getDevice(device.getId());
        // Copied before any change so a notification can report the prior values.
        DeviceData oldData = new DeviceData(old.getData());
        DeviceData mData = getSideConnection().getDeviceData(device.getId());

		applyProgramState(mProgram, mData, device);

        getSideConnection().setDeviceData(device.getId(), mData);

        getSideConnection().refreshDataSet();

	    // The key is set on the data after setDeviceData and refreshDataSet, then stored through
	    // setProgramKey, which updates the model's key for the device.
	    mData.setProgramKey(programKey);

        // notify state observers
        getSideConnection().setProgramKey(device.getId(), mData.getProgramKey());

        if (isOnSync) {
            notifyProgramChange(device, oldData, false);
        }
    }

    /**
     * Reads the channel-change flag before refreshDataSet, then sends the refreshed device, its
     * opposite, both data sets and the merged program list; force is passed through to the
     * observer.
     */
    private void notifyProgramChange(HearingAidDevice oldDevice, DeviceData oldData, boolean force) {
        LogDispatcher.debug(TAG, "notifyProgramChange() | " + "isOnSync = " + force + "; " +
                "programListChanged = " + getSideConnection().hasChannelsChanged());
        boolean programListChanged = getSideConnection().hasChannelsChanged();
        getSideConnection().refreshDataSet();
        HearingAidDevice device = getSideConnection().getDevice(oldDevice.getId());
        HearingAidDevice otherDevice = getSideConnection().getOppositeDevice(oldDevice);
        DeviceData data = getSideConnection().getDeviceData(oldDevice.getId());
        List<HearingAidProgram> mDeviceProgramList = getSideConnection().getChannels();
        getStateObserver()
                .notifyProgramChange(device, otherDevice, oldData, data, programListChanged,
                                        mDeviceProgramList, force);
    }

    // simple increment of usage count
    private void incrementUsageCount(HearingAidDevice device, int programKey) {

        if(!DeviceUtils.isPopulated(device)) {
            LogDispatcher.debug(TAG, "incrementUsageCount(" + programKey + ") | Device not populated - ignoring");
            return;
        }

        DeviceProgram program = device.getProgram(programKey);

        if (!program.isCustomProgram()) {
            LogDispatcher.debug(TAG, "incrementUsageCount() | key: " + programKey + " not a personal program - ignoring");
            return;
        }

        for (int i = 0; i < device.getPersonalPrograms().size(); i++) {
            DeviceProgram tempProgram = (DeviceProgram) device.getPersonalPrograms().get(i);
            if (tempProgram.getProgramKey() == program.getProgramKey()) {
                int currentCount = tempProgram.getUsageCount();
                program.setUsageCount(currentCount + 1);

                LogDispatcher.debug(TAG, String.format(Locale.US, "incrementUsageCount() | key: %s, usageCount[ %s -> %s ]",
                        programKey, currentCount, program.getUsageCount()));

                getSideConnection().setProgram(device.getId(), i, program);
                break;
            }
        }
        getController().saveProgram(device.getSide(), program);
    }

	/**
	 * Handles the data read from a hearing aid once it has been initialized.
	 * @param deviceData the {@link DeviceData} object containing the new settings.
	 */
	@Override
	public void setDeviceData(String deviceId, DeviceData deviceData) {

        // Handles a device whose data was just read. Devices missing from the model or inactive
        // are disconnected at once. The steps that follow must run in order: opposite-side
        // pairing, program merge, program, fine-tuning and mixer alignment, firmware check, then
        // connection state and notifications.
        HearingAidDevice device = getSideConnection().getDevice(deviceId);

        if (!DeviceUtils.isActive(device)) {
            LogDispatcher.warn(TAG, "onDeviceInitialized() | the device doesn't exist in the DataModel.");
            disconnect(deviceId);
            return;
        }

        LogDispatcher.debug(TAG, "onDeviceInitialized() | " + DeviceUtils.describe(device) + ", " + device);

        HearingAidDevice otherDevice = getSideConnection().getOppositeDevice(device);

	    // With both sides active, either the current TV program is sent across or each side
	    // receives the other's TV pairing programs through a converter.
	    if(DeviceUtils.isActive(device) && DeviceUtils.isActive(otherDevice)) {

		    // Case 1: Both have tv programs
		    if (TvPairingKt.bothHAHasTVProgram(device, otherDevice)) {
			    syncProgramDevices(device, otherDevice, deviceData);
		    } else {
			    TvPairingKt.initDevicesForTVPair(device, otherDevice, createTvPairConverter(device));
			    TvPairingKt.initDevicesForTVPair(otherDevice, device, createTvPairConverter(otherDevice));
		    }
	    }

	    // The merge result records whether the merged program list changed; it later decides
	    // whether observers get a new program list.
	    DeviceGroups mDeviceGroups = getSideConnection().refreshDataSet();
	    boolean groupHasChanged = getSideConnection().mergePrograms(deviceId, mDeviceGroups);

	    boolean sync;
	    boolean isUsable = DeviceUtils.isActive(otherDevice);
	    if (isUsable) {
	        // Also counts as a change when only this side has its first program flagged.
	        if (device.isFirstProgramFlagged() && !otherDevice.isFirstProgramFlagged()) {
				groupHasChanged = true;
	        }

		    final DeviceData otherDeviceData = otherDevice.getData();
		    // Fine-tuning is copied from the other side whenever the arrays differ; mixer balance
		    // is copied only when either current program reports isMtOrZenPlatform.
		    boolean isSyncFineTunings = !Arrays.equals(deviceData.getFinetuningValues(), otherDeviceData.getFinetuningValues());
		    boolean isSyncBalance = device.getCurrentProgram().isMtOrZenPlatform() || otherDevice.getCurrentProgram().isMtOrZenPlatform();
		    // When the two sides report different programs, the other side's program wins. If this
		    // side does not have that program, it is removed from both sides, the data is merged
		    // again and the other side is moved to program 0.
		    if (deviceData.getProgramKey() != otherDeviceData.getProgramKey()) {
			DeviceProgram mProgram = otherDevice.getProgram(otherDeviceData.getProgramKey());
			if (mProgram != null && device.getProgram(mProgram.getProgramKey()) == null) {
		    	getSideConnection().removePersonalProgram(otherDevice.getId(), mProgram.getProgramKey());
		    	getController().getProgram(otherDevice.getSide(), mProgram.getProgramKey());
		    	getSideConnection().removePersonalProgram(device.getId(), mProgram.getProgramKey());
		    	getController().getProgram(device.getSide(), mProgram.getProgramKey());

			        mDeviceGroups = getSideConnection().refreshDataSet();

			        if (groupHasChanged || getSideConnection().mergePrograms(otherDevice.getId(), mDeviceGroups)) {
			        groupHasChanged = true;
				    }

			        // After the removal, program 0 of this device is applied to both sides.
			        mProgram = device.getProgram(0);
			        applyTvProgram(otherDevice.getId(), mProgram, null);

			}

		        // Differing personal program counts trigger one more merge, and its result is
		        // added into groupHasChanged.
		        if (otherDevice.getPersonalPrograms().size() != device.getPersonalPrograms().size()) {
			        groupHasChanged |= getSideConnection().mergePrograms(otherDevice.getId(), mDeviceGroups);
				}

		        // This device is switched to the chosen program with the other side's fine-tuning,
		        // then device and data are read again from the model, since the later steps must
		        // see the updated values.
		        if (mProgram != null) {
			        applyTvProgram(device.getId(), mProgram, otherDeviceData);
			        deviceData = getSideConnection().getDeviceData(device.getId());
			        device = getSideConnection().getDevice(deviceId);
			        sync = true;
		        } else {
			        sync = false;
		        }
		    } else {
			    sync = false;
		    }
		    if (isSyncFineTunings) {
				final HearingAidDevice finalDevice = device;
				final DeviceData finalOtherDeviceData = otherDeviceData;
				// Runs on a new thread after a 3000 ms sleep, writing the other side's fine-tuning
				// to this device in the model and on the hearing aid, then notifying the observer.
				Thread mFineTuningsTread = new Thread(
						new Runnable() {
							@Override
							public void run() {
								SystemClock.sleep(3000L);
								getSideConnection().setFinetuning(finalDevice.getId(), finalOtherDeviceData.getFinetuningValues());
								applyFineTuningValues(finalDevice, finalOtherDeviceData.getFinetuningValues());
								getStateObserver().notifyDevice(getSideConnection().getDevice(finalDevice.getId()));
							}
						});
				mFineTuningsTread.start();
		    }
		    if (isSyncBalance) {
				// Mixer percentages are compared, for example 40 against 55; when they differ this
				// side is set to the other's value after the same 3000 ms delay, on its own
				// thread.
				int otherMixer = new SoundMixerCalculator(otherDevice).toLevel();
				int thisMixer = new SoundMixerCalculator(device).toLevel();
				if (thisMixer != otherMixer) {
					final HearingAidDevice finalDevice = device;
					final int finalOtherMixer = otherMixer;
					Thread mSoundMixerThread = new Thread(
							new Runnable() {
								@Override
								public void run() {
									SystemClock.sleep(3000L);
									syncSoundMixer(finalDevice, finalOtherMixer);
								}
							});
					mSoundMixerThread.start();
				}
		    }
	    } else {
		    // Without an active opposite side, a missing current program or one that differs from
		    // the reported key sends every device back to program 0 before continuing.
		    if (device.getCurrentProgram() == null || device.getCurrentProgram().getProgramKey() != deviceData.getProgramKey()) {
			    refreshPrograms(0);
			    deviceData = getSideConnection().getDeviceData(device.getId());
			    device = getSideConnection().getDevice(deviceId);
			    LogDispatcher.debug(TAG, "onDeviceDataRead() | " + "HA has invalid key (" + deviceData.getProgramKey() + "), selecting program 0");
		    }
		    sync = false;
	    }

	    // Starts as Connected and may be raised to ConnectedAndInitialized below, unless a
	    // firmware or app update state returns first.
	    ConnectionState connectionState = ConnectionState.Connected;
        FirmwareVersion deviceFirmwareVersion = device.getFirmwareVersion();
        FirmwareVersion expectedFirmwarePhase = FirmwarePhaseManager.getMappedPhaseByType(device.getSide(), "mmfw");

        LogDispatcher.debug(TAG, "onDeviceInitialized() | " + DeviceUtils.describe(device) + ", expected firmware: " + expectedFirmwarePhase + ", got firmware: " + deviceFirmwareVersion);

        // The whole update check is skipped when the major version is 99.
        if (deviceFirmwareVersion.getMajor() != 99) {
            // A needed device update sets HaUpdateNeeded. Update phases are built on the first
            // pass, otherwise the passed-phase list is emptied; the update starts only when the
            // phase range is valid, and the method returns without the later state handling.
            if (DeviceUpdater.companion.isDeviceUpdateRequired(device)) {
                connectionState = ConnectionState.HaUpdateNeeded;
                getSideConnection().setConnectionState(device.getId(), connectionState);

                if (FirmwarePhaseManager.getRemainingUpdatePhases(device.getSide()) == null) {
                    FirmwarePhaseManager.initRemainingPhases(device);
                } else {
                    FirmwarePhaseManager.setPassedPhases(device.getSide(), new ArrayList<>());
                }
                if (FirmwarePhaseManager.isPhaseRangeValid(device.getSide())) {
                    updateAsRequired(device.getSide());
                }

                notifyConnectionFlowChange(device.getId());

                return;
            } else if (DeviceUpdater.companion.isAppUpdateRequired(device) && isPrivateLabelSupported(device)) {
                connectionState = ConnectionState.AppUpdateNeeded;
                getSideConnection().setConnectionState(device.getId(), connectionState);
                notifyConnectionFlowChange(device.getId());
                return;
            }
        }

        HearingAidDevice left = getDevice(Side.LEFT);
        HearingAidDevice right = getDevice(Side.RIGHT);

	    // At least one usable side is needed before the state can become ConnectedAndInitialized.
	    boolean isAtLeastOneDeviceUsable = (left != null && left.isUsable())
			                                       || (right != null && right.isUsable());

	    if(isAtLeastOneDeviceUsable) {
			if (!DeviceUtils.isActive(otherDevice)) {
				connectionState = ConnectionState.ConnectedAndInitialized;
			} else {
				// With both sides active, initialization is reported when neither needs a device
				// update, or when the side pair is LeftOfTwo or RightOfTwo.
				boolean isAnyDeviceUpdateNeeded = DeviceUpdater.companion.isDeviceUpdateRequired(device) ||
						                                  DeviceUpdater.companion.isDeviceUpdateRequired(otherDevice);

				boolean isTwoDevicesUp = ConnectionState2.LeftOfTwo == getSideConnection().getSidePair() ||
						                         ConnectionState2.RightOfTwo == getSideConnection().getSidePair();

				if (!isAnyDeviceUpdateNeeded || isTwoDevicesUp) {
					connectionState = ConnectionState.ConnectedAndInitialized;
					LogDispatcher.debug(TAG, "connectionFlowState = " + connectionState);
				}
			}
		}
	    // Set and notified once here for every device that reaches this point.
	    getSideConnection().setConnectionState(deviceId, connectionState);
	    notifyConnectionFlowChange(deviceId);

		// For a device that is not pending, the state is set and notified a second time. The
		// handler's subscribeToDeviceChanges is called only once the device reaches ConnectedAndInitialized.
		if (deviceId != null && !getSideConnection().isOtherDeviceFailed(deviceId)) {

				getSideConnection().setConnectionState(deviceId, connectionState);
				notifyConnectionFlowChange(deviceId);

				// Change notifications from the hearing aid are subscribed only once the device is
				// fully initialized.
				if (connectionState == ConnectionState.ConnectedAndInitialized) {
					hearingAidHandler.subscribeToDeviceChanges(deviceId);
				}

				// Keys of 128 and above belong to personal programs (nextProgramKey starts there);
				// if the controller has no stored program with that key, every device is moved to
				// program 0.
				if (DeviceUtils.isActive(getSideConnection().getDevice(deviceId)) && deviceData.getProgramKey() >= 128
						&& getController().findProgram(device.getSide(), deviceData.getProgramKey()) == null) {
					refreshPrograms(0);
					getSideConnection().getDeviceData(device.getId());
					getSideConnection().getDevice(deviceId);
				}

	            // The cast assumes getPrograms returns an ArrayList.
	            if (groupHasChanged) {
		            getStateObserver().notifyProgramList((ArrayList<HearingAidProgram>) getPrograms());
				}

				// When only this device has its first program flagged, the program list change is
				// reported with sync from the alignment above.
				if(isAtLeastOneDeviceUsable && DeviceUtils.isActive(getSideConnection().getDevice(deviceId)) && DeviceUtils.isActive(otherDevice)
		               && getSideConnection().getDevice(deviceId).isFirstProgramFlagged() && !otherDevice.isFirstProgramFlagged())  {
					getStateObserver().notifyProgramListChange(getSideConnection().getDevice(deviceId),
					                                          otherDevice, null,
					                                          getSideConnection().getDevice(deviceId).getData(),
					                                          sync, getPrograms());
				}

	    }


    }

    /**
     * Marks the device as failed to initialize and notifies the listeners.
     *
     * @param deviceId the 'deviceId' of the device to deactivate
     */
    @Override
    public void forget(String deviceId) {
        // Marks the device as failed in the model, reports it, and detaches any firmware update
        // listener the handler holds for it.
        LogDispatcher.debug(TAG, "onDeviceInitializationFailure() | deviceId = " + deviceId);
        getSideConnection().setInitializationFailed(deviceId, true);
        getSideConnection().setConnectionState(deviceId, ConnectionState.InitializationFailed);
        notifyConnectionFlowChange(deviceId);
        getHandler().removeUpdateListener(deviceId);
    }

    /**
     * Returns true as soon as any device in the model reports isActive();
     * notifyConnectionFlowChange uses this to decide whether to report an inactive device.
     */
    public boolean hasPendingUpdate() {
        for (HearingAidDevice device : getSideConnection().getAllDevices()) {
            if (device.isActive()) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Sends the current program of one side to the other side when both have TV programs
	 * with different pairing IDs and TV streaming is on.
	 * @param side device whose current program is sent
	 * @param oppositeSide device that receives the program
	 * @param sideData data read from {@code side}
	 */
	private void syncProgramDevices(HearingAidDevice side, HearingAidDevice oppositeSide, DeviceData sideData) {

		// Acts only when both sides have TV programs, their pairing IDs differ and TV streaming is
		// on. The current program takes the creation time of the program at the reported key, that
		// time is recorded as usage on the opposite side, and the program is sent there.
		boolean bothHasTvProgram = TvPairingKt.bothHAHasTVProgram(side, oppositeSide);
		boolean arePairingIDsDifferent = TvPairingKt.arePairingIDsDifferent(side, oppositeSide);

		if(bothHasTvProgram && arePairingIDsDifferent && sideData.isTvStreaming()) {
			DeviceProgram currentProgram = side.getCurrentProgram();
			currentProgram.setCreationTimeStamp(side.getProgram(sideData.getProgramKey()).getCreationTimeStamp());
			getSideConnection().setProgramUsage(oppositeSide.getId(),
			                                    currentProgram.getProgramKey(),
			                                    currentProgram.getCreationTimeStamp());
			getSideConnection().refreshDataSet();
			setProgram2(oppositeSide.getId(), currentProgram);
		}
	}

	/**
	 * The converter is called back with programs to add to inputSide. It appends them to the
	 * device's program list in the model, records their creation times as usage, refreshes the
	 * merged data and sends them as TV pairing programs.
	 */
	private Converter<List<DeviceProgram>, Void> createTvPairConverter(final HearingAidDevice inputSide) {
		return new Converter<List<DeviceProgram>, Void>() {
			@Override
			public Void convert(List<DeviceProgram> devicePrograms) {
				// The list is taken fresh from the model at call time, not from inputSide, so any
				// earlier changes to the device are kept.
				List<DeviceProgram> updatedList = getSideConnection().getDevice(inputSide.getId()).getPrograms();
				updatedList.addAll(devicePrograms);
				getSideConnection().setPersonalPrograms(inputSide.getId(), updatedList);
				for (DeviceProgram mProgram : devicePrograms) {
					getSideConnection().setProgramUsage(inputSide.getId(), mProgram.getProgramKey(), mProgram.getCreationTimeStamp());
				}
				getSideConnection().refreshDataSet();
				hearingAidHandler.addTvPairing(inputSide.getId(), devicePrograms.toArray(new DeviceProgram[devicePrograms.size()]));
				LogDispatcher.debug(TAG, "initDevicesForTvPair() | device Side: " + inputSide.getSide() + " programs size to send: " + devicePrograms.size());
				return null;
			}
		};
	}

	/**
	 * Saves the device's current volume and mute into the stores, switches the model to the
	 * program without notifying, copies fine-tuning from mData when given, then notifies with
	 * force and writes the program.
	 */
	private void applyTvProgram(String deviceId, DeviceProgram mProgram, DeviceData mData) {

		HearingAidDevice device = getSideConnection().getDevice(deviceId);
		if (getSideConnection().getSettingsStore() != null) {
			getSideConnection().getSettingsStore().setLevel(device.getSide(), device.getCurrentVolume());
		}
		if (getSideConnection().getProgramStore() != null) {
			getSideConnection().getProgramStore().setLevel(device.getSide(), device.getMute());
		}
		updateDeviceOnProgramChange(device, mProgram.getProgramKey(), false);

		if (mData != null) {
		getSideConnection().setFinetuning(device.getId(), mData.getFinetuningValues());
		}

		// The old-data argument is the device's data after the switch, so the observer sees the
		// same data as both old and new.
		notifyProgramChange(device, getSideConnection().getDeviceData(deviceId), true);
		hearingAidHandler.writeProgram(device.getId(), mProgram);
	}

    /**
     * Reports a device's connection state and the side pair to the observer.
     */
    private void notifyConnectionFlowChange(String deviceId) {
        LogDispatcher.debug(TAG, "notifyConnectionFlowChange()");
        HearingAidDevice device = null;
        if(deviceId != null) {
            device = getSideConnection().getDevice(deviceId);
        }
        // Returns early when the device is missing, or when it is not active and no device reports isActive().
        if(device == null || (!DeviceUtils.isActive(device) && !hasPendingUpdate())) {
            LogDispatcher.debug(TAG, "notifyConnectionFlowChange(" + deviceId + ") | device is null");
            return;
        }
        LogDispatcher.debug(TAG, "notifyConnectionFlowChange() | " + "side = " + device.getSide() + ", " +
                "state = " + getSideConnection().getConnectionState() + " / " + getSideConnection().getSidePair());
        getStateObserver().notifySettingsChange(device, getSideConnection().getSidePair(), getSideConnection().getConnectionState());
    }

    /**
     * Compares the loop index with the device's private label, so labels 0, 1 and 2 return true
     * and any other value returns false.
     */
    private boolean isPrivateLabelSupported(HearingAidDevice device) {
        int[] avalivablePrivateLabels = {0, 1, 2};

        for (int i = 0; i < avalivablePrivateLabels.length; i++) {
            if (i == device.getPrivateLabel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new personal program from the given one on every active device and returns the
     * merged entry for it. A creation time of 0 is replaced with the current time; other times are
     * kept.
     */
    public HearingAidProgram createProgram2(HearingAidProgram program) {

        LogDispatcher.debug(TAG, "createProgram() | " + program);
        HearingAidProgram devProgram = new HearingAidProgram(program);

        // The new key is one above the highest existing key, and at least 128.
        int programKey = nextProgramKey();
        devProgram.setProgramKey(programKey);
        if (devProgram.getCreationTimeStamp() == 0L) {
            devProgram.setCreationTimeStamp(System.currentTimeMillis());
        }

		for(HearingAidDevice device : getSideConnection().getAllDevices()) {
		    if (DeviceUtils.isActive(device)) {
			    addProgram(device, devProgram);
		    }
		}

		getSideConnection().refreshDataSet();
        return getSideConnection().getChannel(devProgram.getProgramKey());
    }

	/**
	 * Builds the device's copy from its current program and sends it to the hearing aid along with
	 * the key of the program active before the switch. Only a custom result is added; the device
	 * data then points at the new key, the program is saved through the controller and sent with a
	 * usage count of 1.
	 */
	private void addProgram(HearingAidDevice device, HearingAidProgram program) {

		// need the current program key
		int mCurrentProgramKey = device.getCurrentProgram().getProgramKey();

		DeviceProgram mDeviceProgram = buildProgramFrom(device, program, false);
		if (mDeviceProgram.isCustomProgram()) {
			mDeviceProgram.setUsageCount(1);
			getSideConnection().addPersonalProgram(device.getId(), mDeviceProgram);

		    DeviceData mData = getSideConnection().getDeviceData(device.getId());
		    mData.setProgramKey(program.getProgramKey());
		    getSideConnection().setDeviceData(device.getId(), mData);

			getController().saveProgram(device.getSide(), mDeviceProgram);
			hearingAidHandler.createProgram(getSideConnection().getDevice(device.getId()), mDeviceProgram, mCurrentProgramKey);
		}
	    }

      /**
       * Replaces the program with the same key on each active device, saves it and sends it; the
       * returned entry comes from the refreshed merged list.
       */
      public HearingAidProgram updateProgram(HearingAidProgram update) {
        LogDispatcher.debug(TAG, "updateProgram() | " + update);

        for (HearingAidDevice device : getSideConnection().getAllDevices()) {

            if (!DeviceUtils.isActive(device)) {
                LogDispatcher.debug(TAG,
                                    "updateProgram() | " + DeviceUtils.describe(device) + " not initialized - ignoring");
                continue;
            }

            // Built from the update itself rather than the device's current program, with live
            // levels from the device's data.
            DeviceProgram updateProgram = buildProgramFrom(device, update, true);

            // find the program index given the key
            for (int i = 0; i < device.getPersonalPrograms().size(); i++) {
                DeviceProgram tmpProgram = (DeviceProgram) device.getPersonalPrograms().get(i);
                if (tmpProgram.getProgramKey() == update.getProgramKey()) {
                    getSideConnection().setProgram(device.getId(), i, updateProgram);
                    break;
                }
            }
            // Saved and sent even when no personal program matched the key.
            getController().saveProgram(device.getSide(), updateProgram);
            hearingAidHandler.updateProgram(getSideConnection().getDevice(device.getId()), updateProgram);
        }
	    getSideConnection().refreshDataSet();
		return getSideConnection().getChannel(update.getProgramKey());
    }

    /**
     * Starting at 127 makes the first personal key 128. Example: keys 0, 1 and 130 give 131; keys
     * 0 to 4 give 128.
     */
    private int nextProgramKey() {
        int mProgramKey = 127;
        for(HearingAidProgram program : getSideConnection().getChannels()) {
            mProgramKey = Math.max(mProgramKey, program.getProgramKey());
        }

        return mProgramKey + 1;
    }

    /**
     * False when no device is active, because getCurrentVolume then returns null.
     */
    private boolean isCurrentProgram(int mProgramKey){
        HearingAidProgram mProgram = getCurrentVolume();
        return mProgram != null && mProgram.getProgramKey() == mProgramKey;
    }

	/**
	 * Removes the program with this key and returns whether it did. A TV program (keys 100 to
	 * 102, isSpecialValue) is removed from every device, any other custom program goes to
	 * removeCustomProgram, and an unknown key returns false.
	 */
	@Override
	public boolean deleteProgram(int programKey) {

		HearingAidProgram mProgram = getVolumeLevel(programKey);
		
		if(mProgram == null) {
			LogDispatcher.debug(TAG, "deleteProgram() | No program for key: " + programKey);
			return false;
		}

		if (DeviceProgram.isSpecialValue(programKey)) {
			return removeProgramFromAll(programKey);
		} else if (mProgram.isCustomProgram()) {
			return removeCustomProgram(programKey, mProgram);
		} else {
			return false;
		}
	}

	/**
	 * Removes the program from every device, moves every device to program 0 with notifications,
	 * reports the new list from the active device, then sends the removed key to each active
	 * handler connection.
	 */
	private boolean removeProgramFromAll(int mProgramKey) {

		// Remove program from all sides
		for(HearingAidDevice device : getSideConnection().getAllDevices()){
			getSideConnection().removeProgram(device.getId(), mProgramKey);
		}
		getSideConnection().refreshDataSet();

		// Update all devices and notify observers
		for(HearingAidDevice device : getSideConnection().getAllDevices()){
			updateDeviceOnProgramChange(device, 0, true);
		}
		
		HearingAidDevice mDev = getSideConnection().getActiveDevice();
		HearingAidDevice mDev2 = getSideConnection().getOppositeDevice(mDev);
		DeviceData oldData = getSideConnection().getActiveDevice().getData();
		getStateObserver().notifyProgramListChange(mDev, mDev2, oldData, mDev.getData(), false,
		                                          getPrograms());

		for (HearingAidDevice device : getSideConnection().getAllDevices()) {
			if (DeviceUtils.isActive(device)) {
				hearingAidHandler.setVolume(device.getId(), mProgramKey);
			}
		}

		return true;
	}

	private boolean removeCustomProgram(int programKey, @NonNull HearingAidProgram mProgram) {

		// This is checked before the removal. Devices are moved to the program's index only when the
		// deleted program was the current one.
		boolean isCurrentProgram = isCurrentProgram(programKey);

		for(HearingAidDevice device : getSideConnection().getAllDevices()){
			getSideConnection().removePersonalProgram(device.getId(), programKey);
			// delete the program from the program storage
			getController().getProgram(device.getSide(), programKey);
		}
		getSideConnection().refreshDataSet();

		// Devices move to the program this one was based on only when the deleted program was
		// current.
		for(HearingAidDevice device : getSideConnection().getAllDevices()){
			if(isCurrentProgram) {
				updateDeviceOnProgramChange(device, mProgram.getBasedOnProgramKey(), true);
			}
		}

		HearingAidDevice mDev = getSideConnection().getActiveDevice();
		HearingAidDevice mDev2 = getSideConnection().getOppositeDevice(mDev);
		DeviceData oldData = getSideConnection().getActiveDevice().getData();
		getStateObserver().notifyProgramListChange(mDev, mDev2, oldData, mDev.getData(), false,
		                                          getPrograms());

		for (HearingAidDevice device : getSideConnection().getAllDevices()) {
			if (DeviceUtils.isActive(device)) {
				hearingAidHandler.setVolume(device.getId(), programKey);
			}
		}

		return true;
	}

	/**
	 * Builds a status snapshot for one program. A side counts as muted when its program's mute
	 * value is nonzero; volumes come from getProgramVolume. Fine-tuning's third, first and second
	 * values go to balance, volume and program, and the mixer percentage from getMaxVolume goes to
	 * tone.
	 */
	@Override
	public DeviceSettings getSideStatus(int selectedProgram) {
		HearingAidDevice left = getSideConnection().getDeviceForSide(Side.LEFT);
		HearingAidDevice right = getSideConnection().getDeviceForSide(Side.RIGHT);

		boolean leftMuted = false;
		boolean rightMuted = false;

		if(DeviceUtils.isActive(left)){
			leftMuted = left.getProgram(selectedProgram).getMute() != 0;
		}

		if(DeviceUtils.isActive(right)){
			rightMuted = right.getProgram(selectedProgram).getMute() != 0;
		}

		ChannelState channelLeft = new ChannelState(leftMuted, getProgramVolume(Side.LEFT, selectedProgram));
		ChannelState channelRight = new ChannelState(rightMuted, getProgramVolume(Side.RIGHT, selectedProgram));
		FineTuning fineTuning = getProgramSettings(selectedProgram);

		DeviceSettings deviceSettings = new DeviceSettings();

		deviceSettings.setLeft(channelLeft);
		deviceSettings.setRight(channelRight);
		deviceSettings.setBalance(fineTuning.getThird());
		deviceSettings.setVolume(fineTuning.getFirst());
		deviceSettings.setProgram(fineTuning.getSecond());
		deviceSettings.setTone(getMaxVolume(selectedProgram));

		return deviceSettings;
	}

	/**
     * Perform firmware upgrade on the device of the given side if it is required.
     */
    public void updateAsRequired(Side side) {
        DeviceUpdater deviceUpdater;
        HearingAidDevice device = getSideConnection().getDeviceForSide(side);
        // The updater and its receiver are created once per side and then reused; onDestroy
        // unregisters them.
        if (!deviceControllers.containsKey(side)) {
            deviceUpdater = new DeviceUpdaterImpl(this, device);
            deviceControllers.put(side, deviceUpdater);
            deviceUpdater.registerRfUpdateReceiver(this);
        } else {
            deviceUpdater = deviceControllers.get(side);
        }

        // Check if the update is needed for this device.
        if (!DeviceUpdater.companion.isDeviceUpdateRequired(device)) {
            LogDispatcher.debug(TAG, "updateAsRequired() | " + side + " up-to-date - skipping");
            return;
        }

        // After a failed update (killUpdate) the phases are built again, as on connect.
        if (FirmwarePhaseManager.getRemainingUpdatePhases(side) == null) {
            FirmwarePhaseManager.initRemainingPhases(device);
        }
        continueFirmwareUpgrade(deviceUpdater, device);
    }

    /**
     * Starts the next firmware phase for the device unless an idle updater is still in the
     * write-progress state. A phase runs only if it is not -1, does not exceed the phase count and
     * has not already passed.
     */
    private void continueFirmwareUpgrade(DeviceUpdater deviceUpdater, HearingAidDevice device) {
        FirmwareUpdater firmwareUpdater = FirmwareUpdater.getUpdater(device.getSide());
        if (firmwareUpdater != null) {
            ChannelSetting phase = firmwareUpdater.getState();
            if (!FirmwareUpdater.isUpdateInProgress(device.getSide()) && phase.equals(ChannelSetting.WRITE_PROGRESS)) {
                LogDispatcher.debug(TAG, "continueFirmwareUpgrade() | " + device.getSide() + " resumed - ");
                return;
            }
        }

        int nextPhase = FirmwarePhaseManager.calculateUpdatePhaseIndex(device);

        if (nextPhase != -1 && (nextPhase <= FirmwarePhaseManager.getPhaseCount(device.getSide())) &&
                !FirmwarePhaseManager.isPhasePassed(device.getSide(), nextPhase)) {
            FirmwarePhaseManager.setPhaseIndex(device.getSide(), nextPhase);
            // The phase is marked as passed before the update starts, so a second call for the
            // same phase does not start it again.
            FirmwarePhaseManager.addPassedPhase(device.getSide(), nextPhase);
            deviceUpdater.updateFirmware();
        } else if (nextPhase == -1) {
            LogDispatcher.debug(TAG, "continueFirmwareUpgrade() | phase was not found");
        }
    }

    /**
     * Creates the side's FirmwareUpdater on first use, makes it the handler's update listener for
     * this device and starts the update with the phase's type. The side must have a device, since
     * its id is read without a check.
     */
    @Override
    public void updateHearingAid(Side currentSide, FirmwareVersion currentFirmwarePhase) {
        HearingAidDevice device = getSideConnection().getDeviceForSide(currentSide);
        String deviceId = device.getId();
        LogDispatcher.debug(TAG, "updateHearingAid() | " + currentSide + " starting update");
        if (FirmwareUpdater.getUpdater(currentSide) == null) {
            FirmwareUpdater.setUpdater(currentSide, new FirmwareUpdater(this, hearingAidHandler, device));
        }
        hearingAidHandler.setUpdateListener(deviceId, FirmwareUpdater.getUpdater(device.getSide()));
        FirmwareUpdater.getUpdater(device.getSide()).startUpdate(currentFirmwarePhase.getType());
    }

    public void startReadingDeviceProximity(Side side) {

        HearingAidDevice device = getSideConnection().getDeviceForSide(side);

        if (!DeviceUtils.isActive(device)) {
            LogDispatcher.debug(TAG, "startReadingDeviceProximity() | Device (" + side + ") not ready, ignoring.");
            return;
        }

        LogDispatcher.debug(TAG, "startReadingDeviceProximity() | " + DeviceUtils.describe(device));

        // Enables the polling loop in ProximityCallbacks; a fresh RssiFilter replaces any earlier
        // one for the device, so filtering restarts from scratch.
        proximityCallbacks.searchActive = true;
        proximityCallbacks.putRssiFilter(device.getId(), new RssiFilter());

        // The first read starts the loop; each reported value schedules the next read.
        hearingAidHandler.readRssi(device.getId());
    }

    /**
     * Only clears the flag: the next RSSI value is dropped without a new read, which ends the loop
     * for every device.
     */
    public void stopReadingDeviceProximity(Side side) {
        proximityCallbacks.searchActive = false;
    }

	/**
	 * Receives RSSI values from the handler, filters them per device and publishes the result per
	 * side.
	 */
	private class ProximityCallbacks implements ValueListener {

		/**
		 * One filter per device id, added by startReadingDeviceProximity and never removed here.
		 */
		private Map<String, RssiFilter> rssiCallbacks;

		/**
		 * Observable proximity values for LEFT and RIGHT, exposed through getProximityField.
		 */
		private Map<Side, ObservableField<IntPair>> proximityFields;

		/**
		 * Written from the service's public methods and read in the RSSI callback; false stops the
		 * polling loop.
		 */
		private boolean searchActive;

		public ProximityCallbacks() {
			rssiCallbacks = new HashMap<>(2);
			proximityFields = new HashMap<>(2);
			searchActive = false;
			proximityFields.put(Side.LEFT, new ObservableField<IntPair>());
			proximityFields.put(Side.RIGHT, new ObservableField<IntPair>());
		}

		public void putRssiFilter(String deviceId, RssiFilter rssiFilter) {
			this.rssiCallbacks.put(deviceId, rssiFilter);
		}


        @Override
        public void onValueChanged(final String deviceId, int value) {
            // Values that arrive after stopReadingDeviceProximity are dropped, and no further read
            // is requested.
            if (!searchActive) {
                LogDispatcher.debug(TAG, "onRssiValueRead() | Search has been discontinued for device " + deviceId);
                return;
            }

            final HearingAidDevice device = getSideConnection().getDevice(deviceId);

            if (!DeviceUtils.isActive(device)) {
                LogDispatcher.debug(TAG, "onRssiValueRead() | Device(" + deviceId + ") not initialized, ignoring.");
                return;
            }

            // Needs a filter for deviceId in rssiCallbacks, which startReadingDeviceProximity
            // puts there.
            final IntPair pair = rssiCallbacks.get(deviceId).computeRssi(value);
            // The filtered pair is published on the main thread, since observers of the field may
            // update the UI.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
					proximityFields.get(device.getSide()).set(pair);
                }
            });
            // The next read is requested 100 ms later on a new thread, giving about ten reads a
            // second per device while the search is active.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(100L);
                    hearingAidHandler.readRssi(deviceId);
                }
            }).start();

        }
    }

	/**
	 * This method sets the demo settings.
	 */
	public void setDemoSettings(DeviceSet settings) {
		// Besides storing the settings, this immediately replaces the connection factory's
		// configuration; the current handler keeps running until connect4 rebuilds it.
		this.demoSettings = settings;
		hearingAidModel.setConfig(demoSettings);

	}

	/**
	 * Builds a DeviceProgram snapshot for a device. The base is the given program when
	 * fromDeviceProgram is true, otherwise the device's current program; key, location, icon and
	 * creation time come from the given program, while mute, levels and fine-tuning come from the
	 * device's live data.
	 */
	private DeviceProgram buildProgramFrom(HearingAidDevice device, HearingAidProgram program, boolean fromDeviceProgram) {
		DeviceConfig config = null;

		DeviceProgram mStoredProgram = fromDeviceProgram ? program : device.getCurrentProgram();
		DeviceProgram mUpdatedProgram = new DeviceProgram(mStoredProgram);
		// When the device's current program is not custom, the volume step counts come from the
		// configuration: the current VC mode's count and the count at index 3 for sound-in.
		if (!device.getCurrentProgram().isCustomProgram()) {
			config = device.getConfig();
			mUpdatedProgram.setVolumeSteps(config.getVolume(device.getCurrentProgram().getProgVcMode()));
			mUpdatedProgram.setSoundInVolumeSteps(config.getVolume(3));
		}
		// Read before the key is replaced below, so a non-custom base records its own key as
		// basedOnProgramKey (for example 2), and a custom base copies WUPS learning from the
		// controller's stored program with that key.
		if (!mUpdatedProgram.isCustomProgram()) {
			mUpdatedProgram.setBasedOnProgramKey(mUpdatedProgram.getProgramKey());
		} else {
			mUpdatedProgram.setWupsLearning(getController().findProgram(device.getSide(), mUpdatedProgram.getProgramKey()).getWupsLearning());
		}

		mUpdatedProgram.setProgramKey(program.getProgramKey());
		mUpdatedProgram.setLocation(program.getLocation());
		mUpdatedProgram.setIcon(program.getIcon());

		// store from the population algorithm
		DeviceData mData = device.getData();
		mUpdatedProgram.setMute(mData.getMute());
		mUpdatedProgram.setVolume2(mData.getMicVolumeLevel());
		mUpdatedProgram.setVolume3(mData.getSoundInVolumeLevel());
		// For VC modes 2 and 3 the fourth volume is taken from level slot 4; otherwise from the
		// slot of the program's VC mode.
		if (mUpdatedProgram.getProgVcMode() == 3 || mUpdatedProgram.getProgVcMode() == 2) {
			mUpdatedProgram.setVolume4(mData.getVolumeLevels()[4]);
		} else {
			mUpdatedProgram.setVolume4(mData.getVolumeLevels()[mUpdatedProgram.getProgVcMode()]);
		}
		mUpdatedProgram.setFinetuning(mData.getFinetuningValues());

		mUpdatedProgram.setCreationTimeStamp(program.getCreationTimeStamp());

		return mUpdatedProgram;
	}

    public ConnectionState2 getConnectionFlowState() {
	    return getSideConnection().getSidePair();
    }

	/**
	 * The three listener methods forward to observer methods under different names: VolumeNotifier
	 * goes to applySettings, MuteNotifier to setDataListener, MixerSettings to setStatusListener.
	 */
	@Override
	public void setListener(VolumeNotifier listener) {
		getStateObserver().applySettings(listener);
	}

	@Override
	public void applySettings(MuteNotifier listener) {
		getStateObserver().setDataListener(listener);
	}

	@Override
	public void applyMixer(MixerSettings listener) {
		getStateObserver().setStatusListener(listener);
	}

	/**
	 * Detaches all three listeners; each cast tells the compiler the parameter type of the null
	 * argument.
	 */
	@Override
	public void shutdown() {
		getStateObserver().applySettings((VolumeNotifier)null);
		getStateObserver().setDataListener((MuteNotifier)null);
		getStateObserver().setStatusListener((MixerSettings)null);
	}

    /**
     * Sends one program as a TV pairing entry to the given device.
     */
    @Override
    public void setProgram2(String deviceId, DeviceProgram program) {
        hearingAidHandler.addTvPairing(deviceId, new DeviceProgram[] {program});
    }

    /**
     * Registered as both connection listener and state listener on each new handler.
     */
    private class DeviceComCallback implements BluetoothAdapterSource {
        @Override
        public void onConnectionUpdate() {
            // Broadcasts an intent with action "ActionDeviceComReady" to let other components know
            // the handler's communication is ready.
            HaDeviceService.this.sendBroadcast(new Intent("ActionDeviceComReady"));

        }

        @Override
        public void onConnectionUpdate(int deviceState) {
            // Any state update drops all connections; the deviceState value is not examined.
            hearingAidHandler.disconnectAll();
        }
    }

}
