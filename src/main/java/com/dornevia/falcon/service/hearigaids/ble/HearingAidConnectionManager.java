/*
 * Plays out the DeviceCommands connection, program and firmware-update calls against in-memory
 * device copies and reports each step to a HearingAidsListener chain. checkForKnownDevices() gives
 * each known device a DeviceState and starts a chain of reads: PnP ID, model name, software
 * revision, manufacturer name, then config and programs. Most replies are deferred 10 ms on the
 * main looper through postTask(), and disconnectAll() can cancel those that are still waiting.
 * Firmware writes fill a per-device byte buffer and track progress per firmware type ("mmfw",
 * "rf", "cf"). A finished write stores the new version in DataStorage, and "mmfw" or "cf" then
 * reconnects the device.
 */
package com.dornevia.falcon.service.hearigaids.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.VisibleForTesting;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.BluetoothAdapterSource;
import com.dornevia.falcon.service.hearigaids.ConnectionFlowHandler;
import com.dornevia.falcon.service.hearigaids.DeviceManager;
import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.LoggingDeviceListener;
import com.dornevia.falcon.service.hearigaids.ProgramReadHandler;
import com.dornevia.falcon.service.hearigaids.api.DataModel;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.action.ConnectionAction;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.notification.DeviceEventListener;
import com.dornevia.falcon.service.hearigaids.state.store.ProgramRepository;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwareUpdateInfo;
import com.dornevia.falcon.service.hearigaids.firmware.UpdateListener;
import com.dornevia.falcon.service.hearigaids.firmware.WriteResult;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;
import com.dornevia.falcon.service.hearigaids.characteristics.CharacteristicType;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DeviceInfoRequest;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DorneviaBleRequest;
import com.dornevia.falcon.service.storage.DataStorage;
import com.dornevia.falcon.service.storage.ServiceStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HearingAidConnectionManager implements DeviceCommands {

    private static final String LOG_TAG = "a";
    /**
     * Private copy of the constructor's device list. It is the source for checkForKnownDevices(),
     * the program lookup in writeProgram() and findHearingAidType().
     */
    private final Collection<HearingAidDevice> knownDevices = new ArrayList<>();
    private final DataModel repository;
    private final ServiceStorage storage;

    /**
     * Created in the constructor and switched to demo mode there. It holds the firmware versions
     * and upload progress per side under keys starting with "demo_ha_".
     */
    private final DataStorage preferences;
    /**
     * Receives every connection, read and data-change report. The constructor builds it as a
     * LoggingDeviceListener around the connection-flow and program-read handlers.
     */
    private HearingAidsListener hearingAidsListener;
    /**
     * Used only by readRssi(). While it is null, RSSI tasks report nothing.
     */
    private ValueListener listener;
    /**
     * Holds the firmware type last passed to requestWrite() for each device id. writeData() reads
     * it when its task runs; select() reads it when its task runs; checkWriteCompleted() reads it
     * when it is called.
     */
    private Map<String, String> firmwareTypes = new HashMap<>(2);
    /**
     * Maps device id to its DeviceState. A device counts as connected only while its entry exists;
     * onDataReceived(), RequestTask and most posted tasks stop when the entry is missing.
     */
    private Map<String, DeviceState> deviceStates = new HashMap<>(2);
    /**
     * One shared ProgramReader, handed along with config and program reads. Its onResult() gives
     * out the next program and its onError() reports device data.
     */
    private StatusListener readCallback = new ProgramReader();

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only tasks posted through postTask() that have not run yet, so disconnectAll() can
     * remove them from mainHandler.
     */
    private Collection<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Only repository and storage are kept as fields. deviceManager, programRepository and the
     * event listener go into the two listener handlers.
     */
    public HearingAidConnectionManager(Context appContext, DataModel repository,
                                       DeviceManager deviceManager,
                                       DeviceEventListener listener,
                                       ProgramRepository programRepository,
                                       Collection<HearingAidDevice> knownDevices,
                                       ServiceStorage storage) {

        this.repository = repository;
        this.storage = storage;
        this.preferences = new DataStorage(appContext);
        preferences.setDemoMode(true);
        this.hearingAidsListener = new LoggingDeviceListener(
                new ConnectionFlowHandler(repository, deviceManager, programRepository, listener),
                new ProgramReadHandler(repository, deviceManager, programRepository, storage)
        );

        // The devices are copied, so later changes to the caller's collection are not seen here.
        this.knownDevices.addAll(knownDevices);
    }


    @Override
    public void setValueListener(ValueListener listener) {
        this.listener = listener;
    }


    @Override
    public void checkForKnownDevices() {
        LogDispatcher.verbose(LOG_TAG, "checkForKnownDevices() | " + DeviceUtils.describeAll(knownDevices));
        for (HearingAidDevice device : knownDevices) {
            // Devices that already have a state are skipped, so calling this again does not
            // connect twice. The state must be stored before connect, because onDataReceived() rejects
            // ids without a state.
            if (deviceStates.containsKey(device.getId())) continue;
            final DeviceState state = createDeviceState(device);
            final String deviceId = state.device.getId();
            deviceStates.put(deviceId, state);
            // The device is reported connected before connect() reports it as connecting.
            hearingAidsListener.onDeviceConnected(deviceId);
            connect(deviceId);
        }
    }


    /**
     * Reports connecting and hands over to confirmCompatibleDevice(). No state is checked here;
     * without one, the chain ends when onDataReceived() returns false.
     */
    public void connect(final String deviceId) {
        LogDispatcher.verbose(LOG_TAG, "connect() | deviceId = " + deviceId);
        hearingAidsListener.onDeviceConnecting(deviceId);
        confirmCompatibleDevice(deviceId);
    }


    public void confirmCompatibleDevice(final String deviceId) {
        LogDispatcher.verbose(LOG_TAG, "confirmCompatibleDevice() | deviceId = " + deviceId);

        // This is posted directly rather than through postTask, so disconnectAll() does not cancel it.
        // If the state is gone by then, onDataReceived() returns false and the chain stops.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 10 ms after confirmCompatibleDevice() is called, whether or not the device
                // still has a state.
                hearingAidsListener.onCompatibleDeviceConfirmed(deviceId);

                // Continues the simulated connection with the PnP ID request
                onDataReceived(DeviceInfoRequest.pnpId(deviceId));
            }
        }, 10);
    }

    /**
     * Returns false when the request's device has no state, and true otherwise. A
     * software-revision request is answered at once in this method. Every other characteristic is
     * deferred to a RequestTask, so the reply comes at least 10 ms later.
     */
    @Override
    public boolean onDataReceived(DorneviaBleRequest request) {
        LogDispatcher.verbose(LOG_TAG, "perform() | " + request.toString());

        if (deviceStates == null) return false;
        if (deviceStates.get(request.getDeviceId()) == null) return false;
        HearingAidDevice device = deviceStates.get(request.getDeviceId()).device;

        CharacteristicType dataType = CharacteristicType.fromUUID(request.getCharacteristicUuid());

        switch (dataType) {
            case SOFTWARE_REVISION_CHARACTERISTIC:
                // The versions come from the state's device, which DeviceState builds as a
                // FirmwareUpdateInfo from the versions stored in preferences.
                FirmwareVersion mmfw = new FirmwareVersion(device.getFirmwareVersion());
                FirmwareVersion rf = new FirmwareVersion(device.getLoaderFirmware());
                FirmwareVersion cf = new FirmwareVersion(device.getPatchFirmware());
                hearingAidsListener.onSoftwareVersionRead(device.getId(), "mmfw", mmfw);
                hearingAidsListener.onSoftwareVersionRead(device.getId(), "rf", rf);
                hearingAidsListener.onSoftwareVersionRead(device.getId(), "cf", cf);

                // The manufacturer-name request takes the default branch, so it is queued as a
                // RequestTask, which then calls onReadComplete().
                onDataReceived(DeviceInfoRequest.manufacturerName(device.getId()));
                break;
            default:
                postTask(new RequestTask(request));
                break;
        }
        return true;
    }


    @Override
    public void onReadComplete(final String deviceId) {
        LogDispatcher.verbose(LOG_TAG, "readDeviceData(" + deviceId + ")");

        // Deferred so that the config read comes after the manufacturer report. The state is
        // looked up when the task runs, so a disconnect in between drops the read.
        postTask(new Runnable() {
            @Override
            public void run() {
                DeviceState state = deviceStates.get(deviceId);
                if (state == null) return;
                HearingAidDevice device = state.device;
                DeviceConfig config = new DeviceConfig(device.getConfig());

                // The listener gets a DeviceConfig copy, so changing it does not touch the
                // device's config.
                hearingAidsListener.onDeviceConfigRead(deviceId, config, readCallback);
            }
        });
    }


    /**
     * Requires a state for deviceId. The program is taken from the matching known device, or from
     * storage for the same side. The values are written into the live data of the state's device,
     * and a copy of that data is reported.
     */
    @Override
    public void writeProgram(String deviceId, DeviceProgram program) {
        DeviceState state = deviceStates.get(deviceId);
        HearingAidDevice device = state.device;
        DeviceData data = device.getData();

        // Only entries whose id matches are used. If no known device matches, the unchanged data
        // is reported at the end.
        for (HearingAidDevice d : knownDevices) {
            if (!d.getId().equals(deviceId)) continue;
            DeviceProgram programVolume = d.getProgram(program.getProgramKey());
            if (programVolume == null) {
                // Checks every stored program for the side, so when keys repeat the last match
                // wins.
                for (DeviceProgram deviceProgram : storage.getPrograms(device.getSide())) {
                    if (deviceProgram.getProgramKey() == program.getProgramKey()) {
                        programVolume = new DeviceProgram(deviceProgram);
                    }
                }
            }

            // With no program for the key in either place, the method returns without any report.
            if (programVolume == null) return;
            data.setProgramKey(programVolume.getProgramKey());
            data.setFinetuningValues(programVolume.getFinetuning());
            data.setMute(programVolume.getMute());

            // A custom program sets only volume slots 2 to 4. Otherwise the known device's whole
            // volume array is copied.
            if (program.isCustomProgram()) {
                data.setVolumeLevel(2, programVolume.getVolume2());
                data.setVolumeLevel(3, programVolume.getVolume3());
                data.setVolumeLevel(4, programVolume.getVolume4());
            } else {
                data.setVolumeLevels(d.getData().getVolumeLevels());
            }
        }

        hearingAidsListener.onProgramChange(deviceId, new DeviceData(data), false);
    }


    @Override
    public void applyProgram(String deviceId, int program, int vcMode, byte microphoneSelection, boolean feedbackManager, boolean updateStorage) {
        DeviceState state = deviceStates.get(deviceId);
        HearingAidDevice device = state.device;
        // program must be a valid index into this array, from 0 up to its length minus one.
        int[] volumes = device.getData().getVolumeLevels();

        // The program argument selects the volume slot and vcMode is the value written there.
        // updateStorage disables the current program through writeMutedState(deviceId, 0).
        volumes[program] = vcMode;

        if (updateStorage) writeMutedState(deviceId, 0);
    }


    @Override
    public void setFlag(String deviceId, int muteControl, int minuteTimer, boolean feedback) {
        // Requires a state for deviceId. muteControl is stored as the mic volume level and
        // minuteTimer as the sound-in level. Nothing is reported, so the next data report carries
        // the new values.
        DeviceState state = deviceStates.get(deviceId);
        HearingAidDevice device = state.device;
        DeviceData data = device.getData();
        data.setMicVolumeLevel(muteControl);
        data.setSoundInVolumeLevel(minuteTimer);
    }


    @Override
    public void createProgram(HearingAidDevice device, DeviceProgram program, int percentChange) {
        // Only active devices are changed. After the check, the live state's device is used rather
        // than the argument, so a state must exist for its id.
        if (!DeviceUtils.isActive(device)) {
            LogDispatcher.verbose(LOG_TAG, "createProgram() | " + DeviceUtils.describe(device) + " not ready");
            return;
        }
        int programKey = program.getProgramKey();
        HearingAidDevice liveDevice = deviceStates.get(device.getId()).device;
        // The program is appended without a key check, so a second program with the same key adds
        // another entry.
        liveDevice.getPersonalPrograms().add(program);
        liveDevice.getData().setProgramKey(programKey);
        liveDevice.getData().setFinetuningValues(program.getFinetuning());

        // These setters run after the program is added. Because the list holds this same object,
        // the listener sees the location and icon set to the key.
        program.setLocation(programKey);
        program.setIcon(programKey);

        hearingAidsListener.onPersonalProgramListChanged(liveDevice.getId(), liveDevice.getPersonalPrograms());
        hearingAidsListener.onDeviceDataChanged(liveDevice.getId(), liveDevice.getData());
    }

    @Override
    public void updateProgram(HearingAidDevice deviceToUpdate, DeviceProgram programToUpdate) {
        // Works on the passed device object, not on the state in deviceStates.
        if (deviceToUpdate == null || !deviceToUpdate.isUsable()) {
            LogDispatcher.verbose(LOG_TAG, "updateProgram() | " + DeviceUtils.describe(deviceToUpdate) + " not ready");
            return;
        }

        int updateIndex = -1;
        // The loop does not stop at a match, so with repeated keys the last one is updated.
        for (int i = 0; i < deviceToUpdate.getPersonalPrograms().size(); i++) {
            if (deviceToUpdate.getPersonalPrograms().get(i).getProgramKey() == programToUpdate.getProgramKey()) {
                updateIndex = i;
            }
        }

        if (updateIndex == -1) {
            LogDispatcher.verbose(LOG_TAG, "updateProgram() | program not found on device: " + programToUpdate.toString());
            return;
        }

        DeviceProgram program = deviceToUpdate.getPersonalPrograms().get(updateIndex);
        // Only the two smart-speak values are copied. Every other field of programToUpdate is
        // ignored.
        program.setSmartSpeakA(programToUpdate.getSmartSpeakA());
        program.setSmartSpeakB(programToUpdate.getSmartSpeakB());

        // The listener gets copies of the program list and of the data, so it cannot change the
        // device's own list through them.
        List<DeviceProgram> personalProgramsClone = HearingAidDevice.copyPrograms(deviceToUpdate.getPersonalPrograms());
        hearingAidsListener.onPersonalProgramListChanged(deviceToUpdate.getId(), personalProgramsClone);
        hearingAidsListener.onDeviceDataChanged(deviceToUpdate.getId(), new DeviceData(deviceToUpdate.getData()));
    }


    /**
     * Requires a state for deviceId. Keys that DeviceProgram.isSpecialValue() accepts are removed
     * from the device's program list, and all other keys from its personal programs.
     */
    @Override
    public void setVolume(String deviceId, int programKey) {
        DeviceState state = deviceStates.get(deviceId);
        HearingAidDevice device = state.device;
        if (device == null || !device.isUsable()) {
            LogDispatcher.verbose(LOG_TAG, "deleteProgram() | " + DeviceUtils.describe(device) + " not ready");
            return;
        }

        if (DeviceProgram.isSpecialValue(programKey)) {
            removeProgram(device, programKey);
        } else {
            removeProgramEntry(device, programKey);
        }
    }


    /**
     * Removes only the first program with the key. If that key was selected, the selection falls
     * back to key 0. Only device data is reported here, never a program-list change.
     */
    private void removeProgram(HearingAidDevice device, int programKey) {
        for (int i = 0; i < device.getPrograms().size(); i++) {
            if (device.getPrograms().get(i).getProgramKey() == programKey) {
                device.getPrograms().remove(i);
                break;
            }
        }

        if (device.getData().getProgramKey() == programKey) {
            device.getData().setProgramKey(0);
            hearingAidsListener.onDeviceDataChanged(device.getId(), new DeviceData(device.getData()));
        }
    }


    /**
     * Removes the first personal program with the key. If it was the selected program, the device
     * is reset to its program 0 with neutral levels. The personal list is reported in every case,
     * even when nothing was removed.
     */
    private void removeProgramEntry(HearingAidDevice device, int programKey) {
        for (int i = 0; i < device.getPersonalPrograms().size(); i++) {
            if (device.getPersonalPrograms().get(i).getProgramKey() == programKey) {
                device.getPersonalPrograms().remove(i);
                break;
            }
        }

        if (device.getData().getProgramKey() == programKey) {
            // device.getProgram(0) must exist whenever the selected program is the one removed.
            DeviceProgram program = device.getProgram(0);
            DeviceData data = device.getData();
            data.setProgramKey(program.getProgramKey());
            // The mic, sound-in and WUPS levels are all set from the config's neutral mic volume.
            data.setMicVolumeLevel(device.getConfig().getNeutralMicVolume());
            data.setSoundInVolumeLevel(device.getConfig().getNeutralMicVolume());
            data.setWupsVolumeLevel(device.getConfig().getNeutralMicVolume());
            data.setMute(0);
            // Only the volume slot for program 0's vc mode is reset, using that slot's neutral
            // volume. The other slots keep their values.
            data.setVolumeLevel(program.getProgVcMode(), device.getConfig().getNeutralVolumes()[program.getProgVcMode()]);
            data.setFinetuningValues(new int[]{0, 0, 0});
            hearingAidsListener.onDeviceDataChanged(device.getId(), new DeviceData(data));
        }

        List<DeviceProgram> personalProgramsClone = HearingAidDevice.copyPrograms(device.getPersonalPrograms());
        hearingAidsListener.onPersonalProgramListChanged(device.getId(), personalProgramsClone);
    }

    @Override
    public void readRssi(final String deviceId) {
        postTask(new Runnable() {
            @Override
            public void run() {
                // The listener is checked when the task runs, so one set after readRssi() was
                // called still gets the value.
                if (listener == null) return;
                // Reports a random value between -100 and 0
                Random random = new Random();
                // nextInt(101) yields 0 to 100 with both ends reachable, so a draw of 37 is
                // reported as -37.
                int generatedValue = random.nextInt(101) * -1;
                listener.onValueChanged(deviceId, generatedValue);
            }
        });
    }


    /**
     * Requires a state for deviceId. A setting of 0 disables the current program, and any other
     * value, such as 1 or -1, enables it.
     */
    @Override
    public void writeMutedState(final String deviceId, final int setting) {
        DeviceState state = deviceStates.get(deviceId);
        HearingAidDevice device = state.device;

        if (device == null || !device.isUsable()) {
            LogDispatcher.verbose(LOG_TAG, "updateProgram() | " + DeviceUtils.describe(device) + " not ready");
            return;
        }

        device.setCurrentProgramEnabled(setting == 0 ? false : true);
    }


    @Override
    public void checkReadyWrite(final String deviceId) {
        LogDispatcher.verbose(LOG_TAG, "checkReadyWrite() | " + deviceId);
        // The state is captured now, but its writer field is read when the task runs.
        // setUpdateListener() in between therefore still counts.
        final DeviceState state = deviceStates.get(deviceId);

        postTask(new Runnable() {
            @Override
            public void run() {
                boolean ready = state != null && state.writer != null;
                final WriteResult writeResult = new WriteResult();
                writeResult.ready = ready;
                writeResult.acknowledged = false;
                // When there is no state or no writer, nothing is sent, so the caller gets no
                // reply at all.
                if (ready) {
                    writeResult.offset = 0;
                    state.writer.onPrimaryUpdate(writeResult);
                }
            }
        });
    }

    /**
     * Every deferred step goes through here. The wrapper drops itself from pendingTasks when it
     * runs, so that list only holds tasks still waiting, which disconnectAll() can cancel. A task that
     * fires after every device state is gone does nothing. A task for one device that was removed
     * while others remain still runs.
     */
    private void postTask(final Runnable runnable) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // The wrapper removes itself before the empty-state check, so a task that does
                // nothing still leaves pendingTasks.
                pendingTasks.remove(this);
                if (deviceStates.isEmpty()) return;
                runnable.run();
            }
        };
        pendingTasks.add(task);
        mainHandler.postDelayed(task, 10);
    }


    @Override
    public void requestWrite(final String deviceId, final int totalBytes, final String firmwareType) {
        // The type is recorded before the writer check, so later writeData() and select() calls
        // see it even when this call sends no reply.
        firmwareTypes.put(deviceId, firmwareType);

        LogDispatcher.verbose(LOG_TAG, "requestWrite() | " + deviceId + " | type = " + firmwareType);
        final DeviceState state = deviceStates.get(deviceId);

        // Without a writer set by setUpdateListener, nothing is posted and the caller gets no reply.
        if (state.writer == null) {
            return;
        }

        postTask(new Runnable() {
            @Override
            public void run() {
                WriteResult writeResult = new WriteResult();
                // The buffer is replaced when the task runs, sized exactly totalBytes.
                // checkWriteCompleted() later compares progress against this length.
                state.firmwareBuffer = new byte[totalBytes];
                writeResult.accepted = true;
                writeResult.ready = true;
                // Reports the saved progress for this type, so an upload can resume. For example,
                // with 4096 bytes of "cf" already counted, the writer is told offset 4096.
                writeResult.offset = state.getProgress(firmwareType);
                state.writer.onSecondaryUpdate(writeResult);
            }
        });
    }


    /**
     * Returns true right away, before the chunk is copied. Any failure inside the task happens
     * later on the main looper.
     */
    @Override
    public boolean writeData(final String deviceId, final int startIndex, final byte[] firmwareChunk) {
        LogDispatcher.verbose(LOG_TAG, "writeFirmwareChunk() | " + deviceId);
        final DeviceState state = deviceStates.get(deviceId);

        postTask(new Runnable() {
            @Override
            public void run() {
                if (state == null) return;
                // Integer.MIN_VALUE is taken as a request for a bare acknowledgement; no data is
                // copied and no progress is changed.
                if (startIndex == Integer.MIN_VALUE) {
                    sendWriteAck(state);
                    return;
                }

                // startIndex plus the chunk length must not exceed the buffer length, or arraycopy
                // throws inside the task. The buffer is the 65535-byte default until
                // requestWrite() replaces it.
                System.arraycopy(firmwareChunk, 0, state.firmwareBuffer, startIndex, firmwareChunk.length);
                // Progress becomes the chunk's end offset. For example, startIndex 1024 and 256
                // bytes gives 1280. If no type was recorded, setProgress() puts the value in the
                // rf counter.
                state.setProgress(firmwareTypes.get(deviceId), startIndex + firmwareChunk.length);

                if (state.writer != null) {
                    WriteResult writeResult = new WriteResult();
                    // Once markFirmwareDirty() has run for this device, every chunk is reported as
                    // not written. The data is still copied and the progress still moves.
                    writeResult.chunkWritten = !state.firmwareDirty;
                    writeResult.offset = startIndex;
                    state.writer.onSecondaryUpdate(writeResult);
                }
            }
        });

        return true;
    }

    /**
     * Sends chunkWritten false and leaves the other WriteResult fields at their defaults.
     */
    private void sendWriteAck(DeviceState state) {
        if (state.writer != null) {
            WriteResult writeResult = new WriteResult();
            writeResult.chunkWritten = false;
            state.writer.onSecondaryUpdate(writeResult);
        }
    }


    /**
     * Reports the saved progress for the device's recorded firmware type, so the writer knows
     * where to continue.
     */
    @Override
    public void select(final String deviceId) {
        LogDispatcher.verbose(LOG_TAG, "confirmProgress() | " + deviceId);
        final DeviceState state = deviceStates.get(deviceId);

        postTask(new Runnable() {
            @Override
            public void run() {
                if (state != null && state.writer != null) {
                    WriteResult result = new WriteResult();
                    result.accepted = true;
                    result.ready = true;
                    result.offset = state.getProgress(firmwareTypes.get(deviceId));
                    state.writer.onPrimaryUpdate(result);
                }
            }
        });
    }


    @Override
    public void checkWriteCompleted(final String deviceId) {
        // The firmware type is read now, not when the task runs, so a later requestWrite() for
        // another type does not change this check.
        final String firmwareType = firmwareTypes.get(deviceId);
        LogDispatcher.verbose(LOG_TAG, "checkWriteCompleted(" + deviceId + ") | firmwareType = " + firmwareType);
        // Requires a state for deviceId, because the task reads its writer without a null check on
        // the state.
        final DeviceState state = deviceStates.get(deviceId);

        postTask(new Runnable() {
            @Override
            public void run() {
                // The writer is checked when the task runs. removeUpdateListener() before that suppresses the
                // report.
                if (state.writer == null) return;
                boolean completed;
                WriteResult writeResult = new WriteResult();
                // A write is complete once progress reaches the buffer length. For example, a
                // 2048-byte buffer with progress 2048 is accepted, while progress 2047 is not.
                completed = state.firmwareBuffer.length <= state.getProgress(firmwareType);
                writeResult.accepted = completed;
                state.writer.onPrimaryUpdate(writeResult);

                if (writeResult.accepted) {
                    // The new version depends on the device's side, taken from knownDevices, and
                    // on the firmware type.
                    FirmwareVersion newVersion = FirmwarePhaseManager.getPhaseByType(findHearingAidType(deviceId), firmwareType);
                    // Each branch updates the state's device, the repository copy and preferences,
                    // so the version survives a reconnect. "mmfw" and "cf" then reconnect the
                    // device; "rf" does not.
                    switch (firmwareType) {
                        case "mmfw":
                            state.device.setFirmwareVersion(newVersion);
                            repository.getDevice(state.device.getId()).setFirmwareVersion(newVersion);
                            saveFirmware(state.device.getSide(), newVersion);
                            scheduleReconnect(state.device);
                            break;
                        case "rf":
                            state.device.setLoaderFirmware(newVersion);
                            repository.getDevice(state.device.getId()).setLoaderFirmware(newVersion);
                            saveRf(state.device.getSide(), newVersion);
                            break;
                        case "cf":
                            state.device.setPatchFirmware(newVersion);
                            repository.getDevice(state.device.getId()).setPatchFirmware(newVersion);
                            saveConfig(state.device.getSide(), newVersion);
                            scheduleReconnect(state.device);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }


    /**
     * This is posted straight to mainHandler, not through postTask, so disconnectAll() cannot cancel it.
     * disconnect() drops the state and reports removal. The 500 ms sleep blocks the main looper. The new
     * state is built from the persisted versions and progress, so writer, buffer, programIndex and
     * firmwareDirty all start fresh.
     */
    private void scheduleReconnect(final HearingAidDevice device) {
        // Runs 2000 ms after the completed write is reported.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnect(device.getId());
                SystemClock.sleep(500);

                // Because the versions were just saved, the new state reads them back, and the
                // replayed connection reports them in its software-revision read.
                final DeviceState newState = createDeviceState(device);
                final String deviceId = newState.device.getId();
                deviceStates.put(deviceId, newState);
                // The whole read chain starts again, so the listener sees connecting, PnP, model,
                // versions, manufacturer and config once more.
                connect(device.getId());
            }
        }, 2000);
    }


    /**
     * Does nothing when there is no state. A state made later, for example by a reconnect, starts
     * without a writer.
     */
    @Override
    public void setUpdateListener(String deviceId, UpdateListener writer) {
        DeviceState state = deviceStates.get(deviceId);
        if (state != null) state.writer = writer;
    }


    /**
     * Also suppresses checkWriteCompleted() reports that are already queued, because those tasks
     * read the writer when they run.
     */
    @Override
    public void removeUpdateListener(String deviceId) {
        DeviceState state = deviceStates.get(deviceId);
        if (state != null) state.writer = null;
    }


    /**
     * Cancels queued postTask() work and then disconnects every device that has a state. Tasks
     * posted straight to mainHandler, from confirmCompatibleDevice() and scheduleReconnect(),
     * still run.
     */
    @Override
    public void disconnectAll() {
        LogDispatcher.verbose(LOG_TAG, "disconnect() | " + DeviceUtils.describeAll(knownDevices));
        // Both loops iterate over copies, because removing tasks and calling disconnect() change the
        // underlying collections.
        for (Runnable task : new ArrayList<Runnable>(pendingTasks)) {
            mainHandler.removeCallbacks(task);
            pendingTasks.remove(task);
        }
        for (DeviceState state : new ArrayList<DeviceState>(deviceStates.values())) {
            disconnect(state.device.getId());
        }
    }


    /**
     * Works even for an id with no state, and still reports the disconnect. repository.getDevice()
     * must return a device for the id.
     */
    @Override
    public void disconnect(String deviceId) {
        deviceStates.remove(deviceId);
        repository.getDevice(deviceId).setPopulated(false);
        hearingAidsListener.onDisconnected(deviceId);
    }

    /**
     * Returns whichever state the HashMap yields first. That order is not tied to side or to
     * insertion order. It returns null when no device is connected.
     */
    private DeviceState firstDeviceState() {
        for (DeviceState state : deviceStates.values()) {
            return state;
        }
        return null;
    }

    /**
     * Returns the first state whose device has the given side, or null.
     */
    private DeviceState findDeviceState(Side side) {
        for (Map.Entry<String, DeviceState> entry : deviceStates.entrySet()) {
            DeviceState state = entry.getValue();
            if (state.device.getSide() == side) return state;
        }
        return null;
    }

    /**
     * Returns the side of the last known device with this id, or null when none matches.
     */
    private Side findHearingAidType(String deviceId) {
        Side side = null;
        for (HearingAidDevice device : knownDevices) {
            if (device.getId().equals(deviceId)) side = device.getSide();
        }
        return side;
    }


    /**
     * Finds the first state's current program in its program list and selects the next key on
     * every connected device. For keys [0, 1, 2], current 1 selects 2 and current 2 selects 0.
     * With keys [0, 1], current 1 reaches the last entry before its match check and selects 0. An
     * unknown current key also ends at 0, and an empty list selects nothing.
     */
    public void selectNextProgram() {
        DeviceState right = firstDeviceState();

        if (right == null) {
            return;
        }

        int programKey = right.device.getCurrentProgram().getProgramKey();
        Iterator<DeviceProgram> iterator = right.device.getPrograms().iterator();

        while (iterator.hasNext()) {
            DeviceProgram p = iterator.next();
            int key = p.getProgramKey();
            if (!iterator.hasNext()) {
                selectProgramByKey(0);
                break;
            }

            if (key == programKey) {
                selectProgramByKey(iterator.next().getProgramKey());
                break;
            }
        }
    }


    public void selectDefaultProgram() {
        // Applies key 19 to every connected device through selectProgramByKey().
        selectProgramByKey(19);
    }


    /**
     * Sets the key on every connected device without checking that a program with that key exists,
     * and reports a data copy for each.
     */
    @VisibleForTesting
    public void selectProgramByKey(int key) {
        LogDispatcher.verbose(LOG_TAG, "selectProgramByKey() | programKey: " + key);

        for (DeviceState r : deviceStates.values()) {
            r.device.getData().setProgramKey(key);
            hearingAidsListener.onDeviceDataChanged(r.device.getId(), new DeviceData(r.device.getData()));
        }
    }


    /**
     * Sets the streaming flag on every connected device and reports each one's data.
     */
    public void setTvStreaming(boolean isStreaming) {
        LogDispatcher.verbose(LOG_TAG, "setTvStreaming() | isStreaming: " + isStreaming);

        for (DeviceState state : deviceStates.values()) {
            state.device.getData().setTvStreaming(isStreaming);
            hearingAidsListener.onDeviceDataChanged(state.device.getId(), new DeviceData(state.device.getData()));
        }
    }


    /**
     * Each state is adjusted through its side. If two states share a side, findDeviceState()
     * returns the same one both times, so that device gets the change twice.
     */
    public void applyVolumeToAll(int change) {
        for (DeviceState state : deviceStates.values()) {
            adjustVolume(state.device.getSide(), change);
        }
    }

    /**
     * Adds change to the volume entry at the current program's vc mode index, with no clamp. For
     * example, a level of 5 with change -2 becomes 3.
     */
    private void adjustVolume(Side side, int change) {
        DeviceState state = findDeviceState(side);
        if (state == null) return;

        DeviceData data = state.device.getData();
        int vcMode = state.device.getCurrentProgram().getProgVcMode();
        data.getVolumeLevels()[vcMode] += change;
        hearingAidsListener.onDeviceDataChanged(state.device.getId(), new DeviceData(state.device.getData()));
    }


    public void toggleMode(Side side) {
        DeviceState state = findDeviceState(side);
        if (state == null) return;

        // Any value other than 90 or 9, such as 50, moves to 90.
        DeviceData data = state.device.getData();
        // Cycles 90 -> 9 -> 4 -> 90
        int mode = data.getBatteryLevel() != 90 ? data.getBatteryLevel() == 9 ? 4 : 90 : 9;
        data.setBatteryLevel(mode);
        hearingAidsListener.onDeviceDataChanged(state.device.getId(), new DeviceData(data));
    }


    /**
     * The flag stays set until the state is replaced, by a reconnect or by a new
     * checkForKnownDevices() after a disconnect.
     */
    public void markFirmwareDirty(Side side) {
        DeviceState state = findDeviceState(side);
        if (state == null) return;
        state.firmwareDirty = true;
    }

    /**
     * Each of the three loaders falls back to a FirmwarePhaseManager default when nothing has been
     * saved for the side.
     */
    private FirmwareVersion loadFirmware(Side side) {
        return preferences.getObjectOrDefault("demo_ha_fw_" + side.name(), FirmwareVersion.class, FirmwarePhaseManager.SECURITY_PHASE);
    }

    private FirmwareVersion loadConfig(Side side) {
        return preferences.getObjectOrDefault("demo_ha_cf_" + side.name(), FirmwareVersion.class, FirmwarePhaseManager.CF_PHASE_10);
    }

    private FirmwareVersion loadRf(Side side) {
        return preferences.getObjectOrDefault("demo_ha_rf_" + side.name(), FirmwareVersion.class, FirmwarePhaseManager.RF_PHASE_16);
    }

    private void saveFirmware(Side side, FirmwareVersion firmware) {
        preferences.put("demo_ha_fw_" + side.name(), firmware);
    }

    private void saveConfig(Side side, FirmwareVersion config) {
        preferences.put("demo_ha_cf_" + side.name(), config);
    }

    private void saveRf(Side side, FirmwareVersion rf) {
        preferences.put("demo_ha_rf_" + side.name(), rf);
    }

    /**
     * "mmfw" and "cf" have their own keys. Any other type, including "rf" or null, reads the rf
     * key. Progress defaults to 0 when nothing has been saved.
     */
    private int loadProgress(Side side, String offsetType) {
        String prefix = "mmfw".equals(offsetType) ?
                "demo_ha_fw_progress_"
                : "cf".equals(offsetType) ?
                "demo_ha_cf_progress_"
                : "demo_ha_rf_progress_";
        return preferences.getInt(prefix + side.name(), 0);
    }

    /**
     * Builds a state from the stored versions and progress for the device's side.
     */
    private DeviceState createDeviceState(HearingAidDevice liveDevice) {

        FirmwareVersion mmfwVersion = loadFirmware(liveDevice.getSide());
        FirmwareVersion rfVersion = loadRf(liveDevice.getSide());
        FirmwareVersion cfVersion = loadConfig(liveDevice.getSide());
        int mmfwProgress = loadProgress(liveDevice.getSide(), "mmfw");
        int cfProgress = loadProgress(liveDevice.getSide(), "cf");
        int rfProgress = loadProgress(liveDevice.getSide(), "rf");

        FirmwareUpdateInfo updateInfo = new FirmwareUpdateInfo(liveDevice, mmfwVersion, rfVersion, cfVersion, mmfwProgress, cfProgress, rfProgress);
        DeviceState state = new DeviceState(updateInfo, mmfwVersion, rfVersion, cfVersion, mmfwProgress, cfProgress, rfProgress);

        // The counters are set here from updateInfo.getLevel(), because the DeviceState
        // constructor leaves them at 0.
        state.mmfwProgress = updateInfo.getLevel("mmfw");
        state.cfProgress = updateInfo.getLevel("cf");
        state.rfProgress = updateInfo.getLevel("rf");

        return state;
    }


    @Override
    public void unregisterReceivers() {
    }


    @Override
    public void setListener(BluetoothAdapterSource dataStorage) {
    }


    @Override
    public void connectDevice(String deviceId) {
    }


    @Override
    public void applySettings(String deviceId, int program, int micVolume, int soundInVolume, int wupsVolume, int[] volumes, byte microphoneSelection, boolean feedbackManager) {
    }


    @Override
    public void writeFinetuning(String deviceId, int[] values) {
    }


    @Override
    public void addTvPairing(String deviceId, DeviceProgram[] programs) {
    }


    @Override
    public void setStateListener(BluetoothAdapterSource dataStorage) {
    }


    @Override
    public void writeBluetoothOff(String deviceId) {
    }


    /**
     * Does nothing. States and queued tasks are cleared by disconnectAll().
     */
    @Override
    public void closeAll() {
    }


    @Override
    public void onReadFailed(String string) {
    }


    @Override
    public void subscribeToDeviceChanges(String device) {
    }


    @Override
    public void reconnect(String device) {
    }

    /**
     * Per-device runtime data. It is dropped by disconnect() and rebuilt by createDeviceState(),
     * so none of its fields survive a reconnect.
     */
    private class DeviceState {
        HearingAidDevice device;

        /**
         * The 65535-byte default is used only until requestWrite() allocates a buffer of the
         * announced size.
         */
        byte[] firmwareBuffer = new byte[65535];
        /**
         * The index of the next program ProgramReader hands out.
         */
        int programIndex = 0;
        int progress = 0;
        boolean firmwareDirty = false;

        /**
         * Upload progress per firmware type, updated by writeData() and read by requestWrite(),
         * select() and checkWriteCompleted().
         */
        private int mmfwProgress = 0;
        private int cfProgress = 0;
        private int rfProgress = 0;

        /**
         * Receives firmware-update replies. While it is null, most firmware steps send nothing.
         */
        UpdateListener writer;

        /**
         * The given device is wrapped in a FirmwareUpdateInfo along with the versions. The
         * progress arguments go into that wrapper, not into this object's counters.
         */
        public DeviceState(HearingAidDevice device, FirmwareVersion mmfw, FirmwareVersion rf, FirmwareVersion cf, int mmfwProgress, int cfProgress, int rfProgress) {
            this.device = new FirmwareUpdateInfo(device, mmfw, rf, cf, mmfwProgress, cfProgress, rfProgress);
        }

        /**
         * Any type other than "mmfw" or "cf", including null, maps to the rf counter, the same
         * mapping setProgress() uses.
         */
        public int getProgress(String offsetType) {
            return "mmfw".equals(offsetType) ? mmfwProgress
                    : "cf".equals(offsetType) ? cfProgress
                    : rfProgress;
        }

        public void setProgress(String offsetType, int progress) {
            if ("mmfw".equals(offsetType)) {
                mmfwProgress = progress;
            } else if ("cf".equals(offsetType)) {
                cfProgress = progress;
            } else {
                rfProgress = progress;
            }
        }
    }

    /**
     * Answers one queued characteristic read. If the device lost its state before the task ran, it
     * returns without a report.
     */
    private class RequestTask implements Runnable {
        DorneviaBleRequest request;

        public RequestTask(DorneviaBleRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            LogDispatcher.verbose(LOG_TAG, "run() | Request: " + request.toString());

            String deviceId = request.getDeviceId();
            DeviceState state = deviceStates.get(deviceId);
            if (state == null) return;
            HearingAidDevice device = state.device;
            CharacteristicType dataType = CharacteristicType.fromUUID(request.getCharacteristicUuid());

            // Each answer starts the next request, giving the order PnP ID, model name, software
            // revision, manufacturer name, then onReadComplete. Reordering these cases changes
            // which callbacks the listener sees and when.
            switch (dataType) {

                case PNPID_CHARACTERISTIC:
                    // Without its program lists, as a real PnP read gives: the programs are read next.
                    hearingAidsListener.onPnPRead(deviceId, ConnectionAction.withEmptyLists(device));
                    onDataReceived(DeviceInfoRequest.modelName(deviceId));
                    break;
                case MANUFACTURER_NAME_STRING_CHARACTERISTIC:
                    hearingAidsListener.onManufacturerRead(deviceId, device.getManufacturer());
                    onReadComplete(deviceId);
                    break;
                case HA_MODEL_NAME_CHARACTERISTIC:
                    hearingAidsListener.onModelNameRead(deviceId, device.getDeviceModelNumber());
                    onDataReceived(DeviceInfoRequest.softwareRevision(deviceId));
                    break;
                default:
                    // Unhandled characteristics are only logged, so the read chain stops there.
                    // Software-revision requests never reach this point, because onDataReceived()
                    // answers them directly.
                    LogDispatcher.warn(LOG_TAG, "haven't performed an action for " + dataType.name());
                    break;
            }
        }
    }

    /**
     * The callback handed to the listener with config and program reads, serving programs on
     * demand and device data on error.
     */
    private class ProgramReader implements StatusListener {

        @Override
        public void onResult(String deviceId) {
            LogDispatcher.verbose(LOG_TAG, "readNextProgram() | Device: " + deviceId);
            // Runs at once rather than deferred, and requires a state and a non-empty program
            // list.
            DeviceState state = deviceStates.get(deviceId);
            HearingAidDevice device = state.device;
            // The index wraps to 0 once it passes the end. With three programs, successive calls
            // hand out 0, 1, 2, then 0 again.
            if (device.getPrograms().size() <= state.programIndex) {
                state.programIndex = 0;
            }

            DeviceProgram program = device.getPrograms().get(state.programIndex);
            state.programIndex++;

            DeviceProgram programCopy = new DeviceProgram(program);
            // readCallback is passed again, so the listener can ask for the next program.
            hearingAidsListener.onProgramRead(deviceId, programCopy, readCallback);
        }

        @Override
        public void onError(final String deviceId) {
            LogDispatcher.verbose(LOG_TAG, "readDeviceData() | Device: " + deviceId);

            // Deferred like the other reads. If the device lost its state before the task runs,
            // nothing is reported.
            postTask(new Runnable() {
                @Override
                public void run() {

                    LogDispatcher.verbose(LOG_TAG, "readDeviceData() -> run() | Device: " + deviceId);
                    DeviceState state = deviceStates.get(deviceId);
                    if (state == null) return;
                    HearingAidDevice device = state.device;
                    DeviceData results = new DeviceData(device.getData());

                    hearingAidsListener.onDeviceDataRead(deviceId, results);
                }
            });
        }
    }
}
