/*
 * Acts as the ReadListener that writes each value read from a hearing aid into the DataModel and
 * assembles the full program list across many onProgramRead calls. Firmware, PnP, manufacturer,
 * model, config and device data go straight into the repository, and a failed initialization
 * clears the device's pending state and asks the DeviceManager to forget it. Programs arrive one
 * at a time: each accepted key is recorded and statusListener.onResult is called. When a key equal
 * to the first recorded key comes back, the sorted list is stored, profile and settings are
 * persisted, and statusListener.onError is called instead.
 */
package com.dornevia.falcon.service.hearigaids;

import android.text.TextUtils;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.api.DataModel;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.ble.StatusListener;
import com.dornevia.falcon.service.hearigaids.state.store.ProgramRepository;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.storage.ServiceStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Store the partially read program data each of the listener events,
 * Then stores and propagates the program data when the complete program set is read.
 */
public class ProgramReadHandler implements ReadListener {

    private static final String TAG = "f";
    /**
     * Custom programs collected per device id during the current cycle. At completion, an absent
     * or empty entry leads to transferPrograms; otherwise the entry is simply removed.
     */
    private Map<String, List<DeviceProgram>> pendingPrograms = new HashMap<>(2);
    /**
     * Program keys accepted per device id, in read order. The first key is the completion marker,
     * and an absent or empty list means no key has been accepted yet.
     */
    private Map<String, List<Integer>> pendingProgramKeys = new HashMap<>(2);
    private DataModel deviceRepository;
    private DeviceManager deviceManager;
    private ProgramRepository programStore;
    private ServiceStorage persistentStorage;

    public ProgramReadHandler(DataModel deviceRepository, DeviceManager deviceManager, ProgramRepository programStore, ServiceStorage persistentStorage) {
        this.deviceRepository = deviceRepository;
        this.deviceManager = deviceManager;
        this.programStore = programStore;
        this.persistentStorage = persistentStorage;
    }

    /**
     * Appends to the device's list, creating it on first use; duplicate programs are kept.
     */
    public void addProgram(String deviceId, DeviceProgram deviceProgram) {
        if (!pendingPrograms.containsKey(deviceId)) {
            pendingPrograms.put(deviceId, new ArrayList<DeviceProgram>());
        }
        List<DeviceProgram> deviceProgramSet = pendingPrograms.get(deviceId);
        deviceProgramSet.add(deviceProgram);
        pendingPrograms.put(deviceId, deviceProgramSet);
    }

    public void addProgramKey(String deviceId, int programKey) {
        if (!pendingProgramKeys.containsKey(deviceId)) {
            pendingProgramKeys.put(deviceId, new ArrayList<Integer>());
        }
        List<Integer> keysSet = pendingProgramKeys.get(deviceId);
        keysSet.add(programKey);
        pendingProgramKeys.put(deviceId, keysSet);
    }

    @Override
    public void onSoftwareVersionRead(String deviceId, String action, FirmwareVersion firmwareVersion) {
        applySoftwareVersion(deviceId, action, firmwareVersion);
        // Any side other than LEFT, including null or BOTH, updates the RIGHT firmware update
        // status.
        Side deviceSide = deviceRepository.getSide(deviceId);
        if (Side.LEFT.equals(deviceSide)) {
            FirmwarePhaseManager.getUpdateStatus(Side.LEFT).set(firmwareVersion);
        } else {
            FirmwarePhaseManager.getUpdateStatus(Side.RIGHT).set(firmwareVersion);
        }
    }

    private void applySoftwareVersion(String deviceId, String action, FirmwareVersion firmwareVersion) {
        firmwareVersion.setType(action);
        // A null action throws NullPointerException here, after setType. An action other than cf,
        // mmfw or rf stores nothing in the repository, though the typed version still reaches the
        // firmware update status.
        switch (action) {
            case "cf":
                deviceRepository.setPatchFirmware(deviceId, firmwareVersion);
                break;
            case "mmfw":
                deviceRepository.setFirmwareVersion(deviceId, firmwareVersion);
                break;
            case "rf":
                deviceRepository.setLoaderFirmware(deviceId, firmwareVersion);
                break;
        }
    }

    @Override
    public void onPnPRead(String deviceId, HearingAidDevice pnPDevice) {
        deviceRepository.setDevice(deviceId, pnPDevice);
    }

    @Override
    public void onManufacturerRead(String deviceId, String manufacturer) {
        deviceRepository.setManufacturer(deviceId, manufacturer);
        // Must run after setManufacturer, because detectBrand reads the name back from the
        // repository.
        detectBrand(deviceId);
    }

    @Override
    public void onModelNameRead(String deviceId, String modifier) {
        deviceRepository.setModelNumber(deviceId, modifier);
    }

    @Override
    public void onDeviceDataRead(String deviceId, DeviceData deviceData) {
        // The raw data is stored and the device marked connected before the same data goes to the
        // DeviceManager.
        deviceRepository.setDeviceDataRaw(deviceId, deviceData);
        deviceRepository.setConnected(deviceId, true);
        deviceManager.setDeviceData(deviceId, deviceData);
    }

    @Override
    public void onInitializationFailed(String deviceId) {
        LogDispatcher.debug(TAG, "onInitializationFailed () | deviceId = " + deviceId);
        deviceRepository.setConnected(deviceId, false);
        // Dropping both pending entries means a later read for this id starts with no accepted
        // keys, so it must begin with key 0 or below again.
        pendingPrograms.remove(deviceId);
        pendingProgramKeys.remove(deviceId);
        deviceManager.forget(deviceId);
    }

    @Override
    public void onProgramRead(String deviceId, DeviceProgram deviceProgram, StatusListener statusListener) {
        // A null program or an unknown device returns without calling onResult or onError on the
        // StatusListener.
        if (deviceProgram == null) {
            LogDispatcher.warn(TAG, "onProgramRead() | " + deviceId + ", program is null");
            return;
        }
        final HearingAidDevice device = deviceRepository.getDevice(deviceId);
        if (device == null) {
            LogDispatcher.debug(TAG, "onPersonalProgramRead(" + deviceId + ") | device is null");
            return;
        }
        // oppositeSide stays null when the device has no side or no opposite device is found, and
        // it is passed to transferPrograms as is.
        Side oppositeSide = null;
        if (device.getSide() != null) {
            HearingAidDevice opposideDevice = deviceRepository.getOppositeDevice(device);
            if (opposideDevice != null) {
                oppositeSide = opposideDevice.getSide();
            }
        }
        List<DeviceProgram> alreadyReadPrograms = deviceRepository.getPrograms(deviceId);
        // With no keys accepted yet, only a key of 0 or less may start the cycle. For example, a
        // first program with key 3 is not stored and onResult is called again, while a first key
        // of 0 is accepted.
        if ((pendingProgramKeys.get(deviceId) == null || Objects.requireNonNull(pendingProgramKeys.get(deviceId)).size() == 0) && deviceProgram.getProgramKey() > 0) {
            statusListener.onResult(deviceId);
            LogDispatcher.info(TAG, "onProgramRead() | " + deviceId + ", bad programKey read " + deviceProgram.getProgramKey() + " - looping");
            return;
        }
        LogDispatcher.verbose(TAG, "onProgramRead() | " + deviceId + ", " + deviceProgram.toString());
        if (alreadyReadPrograms == null) {
            alreadyReadPrograms = new ArrayList<>();
        }
        // The TV stream id is recorded under the program key whenever the special mic flag is on,
        // whether or not this read completes the cycle.
        if (deviceProgram.isSpecialMicOn()) {
            deviceRepository.setProgramData(deviceId, deviceProgram.getProgramKey(), deviceProgram.getTvStreamId());
        }
        // Completion test: the key equals the first key accepted for this device. For example,
        // after keys 0, 1 and 2, a second key 0 completes the cycle and that program is not added
        // again.
        if (pendingProgramKeys.size() > 0 && pendingProgramKeys.containsKey(deviceId) && pendingProgramKeys.get(deviceId).get(0) == deviceProgram.getProgramKey()) {
            // Sorting with BY_PROGRAM_KEY stores the programs in key order regardless of the order
            // they arrived in.
            Collections.sort(alreadyReadPrograms, DeviceProgram.BY_PROGRAM_KEY);
            deviceRepository.setPrograms(deviceId, alreadyReadPrograms);
            programStore.syncProfile(device);
            persistentStorage.saveFittingMode(device.getSide(), device.getFittingMode());
            persistentStorage.saveDeviceConfig(device.getSide(), device.getConfig());
            // With no custom programs collected this cycle, transferPrograms is called with this
            // side and the opposite side; otherwise the collected list is only discarded.
            if (pendingPrograms.get(deviceId) == null || pendingPrograms.get(deviceId).isEmpty()) {
                programStore.transferPrograms(device.getSide(), oppositeSide);
            } else {
                pendingPrograms.remove(deviceId);
            }
            deviceRepository.setPersonalPrograms(deviceId, programStore.getPrograms(device.getSide()));
            // Clearing the keys lets the next read on this device start a fresh cycle.
            pendingProgramKeys.remove(deviceId);
            statusListener.onError(deviceId);
        } else {
            // Non-custom programs go into the repository list at once. Custom ones are held in
            // pendingPrograms, and those with ppStack 0 are also stored in programStore and
            // transferred straight away.
            if (!deviceProgram.isCustomProgram()) {
                alreadyReadPrograms.add(deviceProgram);
                deviceRepository.setPrograms(deviceId, alreadyReadPrograms);
            } else {
                if (deviceProgram.getPpStack() == 0) {
                    programStore.setProgramData(device.getSide(), deviceProgram);
                    programStore.transferPrograms(device.getSide(), oppositeSide);
                }
                addProgram(deviceId, deviceProgram);
            }
            // Every accepted program that does not complete the cycle records its key, including
            // the first, which later serves as the completion marker.
            addProgramKey(deviceId, deviceProgram.getProgramKey());
            statusListener.onResult(deviceId);
        }
    }

    @Override
    public void onDeviceConfigRead(String deviceId, DeviceConfig deviceConfig, final StatusListener statusListener) {
        LogDispatcher.debug(TAG, "onDeviceConfigRead(" + deviceId + ")");
        deviceRepository.setConfig(deviceId, deviceConfig);
        statusListener.onResult(deviceId);
    }

    private void detectBrand(String deviceId) {
        // currentFirmwareVersion is used without a null check, so the device's firmware version
        // must already be in the repository. Only compareVersion results of 0 or 2 against 4.12.1
        // allow a label to be set; any other result leaves it untouched.
        FirmwareVersion referenceVersion = new FirmwareVersion(4, 12, 1);
        FirmwareVersion currentFirmwareVersion = deviceRepository.getFirmwareVersion(deviceId);
        int versionCompareResult = currentFirmwareVersion.compareVersion(referenceVersion);
        if (versionCompareResult == 0 || versionCompareResult == 2) {
            String manufacturer = deviceRepository.getManufacturer(deviceId);
            if (!TextUtils.isEmpty(manufacturer)) {
                // Matches by prefix after lower-casing with Locale.US. For example, "Dornevia
                // Hearing" becomes "dornevia hearing" and gets label 0, while an empty name or a
                // name with none of the three prefixes leaves the label as it was.
                manufacturer = manufacturer.toLowerCase(Locale.US);
                if (manufacturer.startsWith("dornevia")) {
                    deviceRepository.setPrivateLabel(deviceId, 0);
                } else if (manufacturer.startsWith("grand")) {
                    deviceRepository.setPrivateLabel(deviceId, 1);
                } else if (manufacturer.startsWith("acuitis")) {
                    deviceRepository.setPrivateLabel(deviceId, 2);
                }
            }
        }
    }
}
