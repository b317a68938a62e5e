/*
 * Writes a firmware image to one hearing aid through DeviceCommands as a chain of steps: wait
 * until the device is ready, request a write of the whole image, send 16-byte chunks, confirm the
 * device offset after every eight chunks, then check completion and advance the phase manager.
 * Each step stores a one-shot callback in one of two slots and sends a command. The reply arrives
 * through onPrimaryUpdate or onSecondaryUpdate, is posted to the main looper and runs the stored
 * callback, which sends the next command. Progress goes out through observable fields and states
 * as broadcast intents; static per-side slots serve lookups.
 */
package com.dornevia.falcon.service.hearigaids.firmware;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.dornevia.android.util.StreamUtils;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.ble.DeviceCommands;
import com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.config.side.UpdatePhase;
import com.dornevia.falcon.service.hearigaids.firmware.model.DeviceInfo;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import static com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting.NOT_READY;
import static com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting.SUCCEEDED;
import static com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting.WRITE_FAILED;
import static com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting.WRITE_PROGRESS;

/**
 * Implements UpdateListener so the device layer can hand replies to this instance; one instance
 * serves one device, addressed by its id.
 */
public class FirmwareUpdater implements UpdateListener {

    private static final String TAG = "c";
    private final Context context;
    private final DeviceCommands deviceCommands;
    private final String sideName;
    private final HearingAidDevice device;
    /**
     * Byte offset of the next chunk to send. The device overrides it with its own offset when it
     * accepts a write request or a progress confirmation, and confirmProgress may rewind it by
     * 128.
     */
    private int writeOffset = 0;
    /**
     * Static per-side slots filled by setUpdater and read by getUpdater and isUpdateInProgress;
     * killUpdate empties both.
     */
    private static FirmwareUpdater leftUpdater;
    private static FirmwareUpdater rightUpdater;
    /**
     * Held only for callers through the getters; nothing in this class registers or calls these
     * callbacks.
     */
    private Observable.OnPropertyChangedCallback firmwareCallback;
    private Observable.OnPropertyChangedCallback rfCallback;
    /**
     * Version chosen by startUpdate; its type is sent with requestWrite, and a type of "rf" makes
     * finishUpdate send the RF broadcast instead of the firmware one.
     */
    private FirmwareVersion firmwareInfo;
    /**
     * Whole image held in memory; its length is the size announced in requestWrite and the end
     * point of the chunk loop.
     */
    private byte[] firmwareData;

    /**
     * Gate for the write loop: writeFirmwareChunk2 returns at once while this is false.
     */
    private boolean updating;
    /**
     * Chunks sent since the last progress confirmation; when it reaches 8 the next call confirms
     * instead of sending.
     */
    private int chunkCount = 0;
    /**
     * Set by stopUpdate and cleared by continueUpdate, killUpdate and finishUpdate; this class
     * only reports it through isPaused.
     */
    private boolean paused = false;
    /**
     * Last reported state; updateStatusText appends it to the status text, so it is assigned
     * before the text is refreshed.
     */
    private ChannelSetting state = ChannelSetting.IDLE;
    /**
     * Replies are posted to the main looper, so callback slots are read on that thread and the
     * sleeps inside callbacks run there too.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One-shot reply handler; each command step installs a new one, replacing whatever was waiting
     * in the same slot.
     */
    private interface UpdateCallback {
        void onResult(WriteResult result);
    }

    /**
     * pendingCallback answers checkReadyWrite, select and checkWriteCompleted, which arrive through onPrimaryUpdate.
     * pendingWriteCallback answers requestWrite and writeData, which arrive through onSecondaryUpdate.
     */
    private UpdateCallback pendingCallback = null;
    private UpdateCallback pendingWriteCallback = null;

    public FirmwareUpdater(Context context, DeviceCommands deviceCommands, HearingAidDevice hearingAidDevice) {
        this.context = context;
        this.deviceCommands = deviceCommands;
        // The device id doubles as the address passed to every DeviceCommands call.
        this.sideName = hearingAidDevice.getId();
        this.device = hearingAidDevice;
    }

    public void setFirmwareCallback(Observable.OnPropertyChangedCallback firmwareCallback) {
        this.firmwareCallback = firmwareCallback;
    }

    public void setRfCallback(Observable.OnPropertyChangedCallback rfCallback) {
        this.rfCallback = rfCallback;
    }

    public Observable.OnPropertyChangedCallback getFirmwareCallback() {
        return firmwareCallback;
    }

    public Observable.OnPropertyChangedCallback getRfCallback() {
        return rfCallback;
    }

    public ObservableField<DeviceInfo> getUpdateData() {
        return updateData;
    }

    public ObservableField<String> getUpdateText() {
        return updateText;
    }

    public ChannelSetting getState() {
        return state;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Looks up the firmware for this side by asset name, loads it, sets up the phase display and
     * starts the write chain. If the asset can't be read it broadcasts WRITE_FAILED and returns
     * before any command is sent.
     */
    public void startUpdate(String assetName) {
        FirmwareVersion firmwareVersion = FirmwarePhaseManager.getPhaseByType(device.getSide(), assetName);

        LogDispatcher.debug(TAG, "startUpdate() | " + device.getSide().name() +
                ", new firmware: " + FirmwarePhaseManager.getPhaseByType(device.getSide(), firmwareVersion.getType()).toString());

        this.firmwareInfo = firmwareVersion;

        try {
            String firmwarePath = getAssetFileName();
            InputStream inputStream = context.getAssets().open(firmwarePath, AssetManager.ACCESS_BUFFER);
            this.firmwareData = StreamUtils.readBytes(inputStream);
        } catch (IOException e) {
            LogDispatcher.error(TAG, "startUpdate(" + device.getSide().name() + ") WRITE_FAILED", e);
            sendFirmwareUpdateNotification(ChannelSetting.WRITE_FAILED);
            return;
        }

        // Reading current reported update data
        DeviceInfo currentUpdateData = new DeviceInfo();
        currentUpdateData.setPercentage(0.0);

        // Next data
        DeviceInfo nextData = new DeviceInfo();
        // The phase is the phase manager's next phase for this side, set before the write chain
        // starts.
        nextData.setPhase(FirmwarePhaseManager.getNextPhase(device.getSide()));
        nextData.setPercentage(0.0);
        updateData.set(nextData);

        currentUpdateData.setPhase(updateData.get().getPhase());
        currentUpdateData.setActive(true);

        // Starts the chain on a background thread; the active marker below then replaces nextData
        // in updateData with the same phase at 0%.
        continueUpdate();
        updateDeviceInfo(currentUpdateData);
    }

    private String getAssetFileName() {
        return firmwareInfo == null ? FirmwarePhaseManager.getPhaseByType(device.getSide(), firmwareInfo.getType()).getAsset() :
                firmwareInfo.getAsset();
    }


    /**
     * Pending callbacks are kept. writeFirmwareChunk2 returns on the next chunk because updating
     * is false. continueUpdate restarts from checkReadyWrite, and the device supplies the resume offset.
     */
    public void stopUpdate() {
        LogDispatcher.info(TAG, "stopUpdate(" + device.getSide().name() + ")");
        this.updating = false;
        this.paused = true;
        this.state = ChannelSetting.IDLE;
    }

    /**
     * Unlike stopUpdate this resets both sides, not only this device: phase lists and indexes,
     * static slots and both callback slots. With the slots empty, onPrimaryUpdate and
     * onSecondaryUpdate drop any late reply.
     */
    public void killUpdate() {
        // Brute force for reset
        FirmwarePhaseManager.setRemainingPhases(Side.LEFT, null);
        FirmwarePhaseManager.setRemainingPhases(Side.RIGHT, null);
        pendingCallback = null;
        pendingWriteCallback = null;
        clearUpdater(Side.LEFT);
        clearUpdater(Side.RIGHT);
        // reseting phase
        FirmwarePhaseManager.resetPhaseIndex(Side.LEFT);
        FirmwarePhaseManager.resetPhaseIndex(Side.RIGHT);
        LogDispatcher.info(TAG, "killUpdate(" + device.getSide().name() + ")");
        this.updating = false;
        this.paused = false;
        this.state = ChannelSetting.IDLE;
    }

    /**
     * Sets updating before the thread starts, so the first chunk call is not turned away.
     */
    public void continueUpdate() {
        LogDispatcher.info(TAG, "continueUpdate(" + device.getSide().name() + ")");
        this.updating = true;
        this.paused = false;

        // Only the first readiness check runs on this thread; every later step runs from callbacks
        // posted to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitForWriteReady(0);
            }
        }).start();
    }

    @Override
    public void onPrimaryUpdate(WriteResult result) {
        // The slot is read when the posted runnable runs, not when the reply arrives, so a
        // callback installed in between receives it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingCallback != null)
                    pendingCallback.onResult(result);
            }
        });
    }

    @Override
    public void onSecondaryUpdate(WriteResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty slot means no write-side step is waiting, for example after killUpdate
                // or a closed phase, and the reply is dropped.
                if (pendingWriteCallback != null) {
                    pendingWriteCallback.onResult(result);
                }
            }
        });
    }

    /**
     * Sends checkReadyWrite until the device reports ready. Attempts 0 through 30, 50 ms apart, are made
     * before NOT_READY is sent.
     */
    private void waitForWriteReady(int retryCount) {
        pendingCallback = new UpdateCallback() {
            @Override
            public void onResult(WriteResult result) {
                if (result.ready) {
                    LogDispatcher.info(TAG, "checkWriteReady.handle(" + sideName + ",true)");
                    // Readiness starts a write request with a fresh retry count.
                    requestWrite(0);
                } else {
                    if (retryCount < 30) {
                        // This callback runs on the main looper, so the 50 ms pause happens there
                        // before the next checkReadyWrite.
                        SystemClock.sleep(50);
                        waitForWriteReady(retryCount + 1);
                    } else {
                        LogDispatcher.info(TAG, "checkWriteReady.handle(" + sideName + ",false NOT_READY)");
                        sendFirmwareUpdateNotification(NOT_READY);
                    }
                }
            }
        };
        deviceCommands.checkReadyWrite(sideName);
    }

    /**
     * Asks the device to accept an image of firmwareData.length bytes of the current firmware
     * type. Four attempts in all, at counts 0 to 3, are made before WRITE_FAILED.
     */
    public void requestWrite(int retryCount) {
        pendingWriteCallback = new UpdateCallback() {
            @Override
            public void onResult(WriteResult result) {
                if (result.accepted) {
                    // Any non-zero offset here means the first chunk starts partway into the
                    // image.
                    writeOffset = result.offset;
                    LogDispatcher.info(TAG, "requestWrite(" + sideName + ", true) offset: " + writeOffset);
                    state = WRITE_PROGRESS;
                    // The WRITE_PROGRESS broadcast goes out only for the phase at index 0; later
                    // phases set the state without a broadcast.
                    if(FirmwarePhaseManager.getPhaseIndex(device.getSide()) == 0){
                        sendFirmwareUpdateNotification(WRITE_PROGRESS);
                    }
                    SystemClock.sleep(500);
                    writeFirmwareChunk2(0);
                } else {
                    if (retryCount < 3) {
                        // Unlike the other retries, this one is delayed through the handler rather
                        // than by sleeping.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A stopped or killed update sends no further announcement
                                if (updating) {
                                    requestWrite(retryCount + 1);
                                }
                            }
                        }, 500);
                    } else {
                        LogDispatcher.info(TAG, "requestWrite(" + sideName + ", false) WRITE_FAILED");
                        sendFirmwareUpdateNotification(WRITE_FAILED);
                    }
                }
            }
        };
        deviceCommands.requestWrite(sideName, firmwareData.length, firmwareInfo.getType());
    }

    /**
     * Sends one 16-byte chunk per call, or a progress confirmation after every 8 chunks, and
     * returns. The next call comes from the reply's posted callback, so the loop does not build
     * one deep stack per chunk. Once the offset reaches the image length it moves on to
     * checkWriteComplete.
     */
    public void writeFirmwareChunk2(int retryCount) {
        if (!updating) return;

        if (writeOffset >= firmwareData.length) {
            checkWriteComplete(0);
            return;
        }

        pendingWriteCallback = new UpdateCallback() {
            @Override
            public void onResult(WriteResult result) {
                if (result.chunkWritten) {
                    DeviceInfo data = updateData.get();
                    if (data == null) {
                        data = createInitialData();
                    }

                    // Percentage of the image before this chunk, rounded to one decimal: offset 48
                    // of 1000 bytes gives 4.8; offset 16 of 3000 gives 0.533, times 10 rounds to
                    // 5, so 0.5.
                    double progress = Math.round((writeOffset * 100.0) / firmwareData.length * 10) / 10.0d;

                    // Keeps the shown percentage from dropping when confirmProgress rewinds the
                    // offset; a result of exactly 0 is taken as is.
                    if (progress > 0) {
                        progress = Math.max(progress, data.getPercentage());
                    }

                    LogDispatcher.debug(TAG, "writeFirmwareChunk(" + firmwareInfo.getType() + ", " + firmwareInfo.getVersionString() + ", " + device.getSide().name() + ", " + progress + ")");
                    data.setPercentage(progress);
                    data.setActive(false);
                    // data may be the same instance updateData already holds, and
                    // ObservableField.set notifies only on a different instance, so notifyChange
                    // makes observers see the new percentage.
                    updateDeviceInfo(data);
                    updateData.notifyChange();
                    updateStatusText(updateData.get());
                    LogDispatcher.debug(TAG, "writeFirmwareChunk() | progress = " + progress +
                            "; mFirmwareUpdateData.get().getUpdatePhasePercentage() = " +
                            "; mFirmwareUpdateData.get().getUpdatePhasePercentage() = " + updateData.get().getPercentage());
                    // Advances by the full chunk size even after a short last chunk: offset 96 of
                    // a 100-byte image becomes 112, and the next call ends the loop.
                    writeOffset += 16;
                    chunkCount++;

                    // The running count goes on to the next confirm, so rewinds give up in time.
                    writeFirmwareChunk2(retryCount);
                } else {
                    LogDispatcher.debug(TAG, "writeFirmwareChunk(" + device.getSide().name() + ") NOT WRITTEN WRITE_FAILED");
                    sendFirmwareUpdateNotification(WRITE_FAILED);
                }
            }
        };


        // End index capped at the image length: offset 96 of a 100-byte image gives bytes 96 to
        // 99, a 4-byte chunk.
        int chunkLength = Math.min(firmwareData.length, writeOffset + 16);
        byte[] chunk = Arrays.copyOfRange(firmwareData, writeOffset, chunkLength);

        // Eight chunks of 16 bytes make a 128-byte batch, the amount confirmProgress rewinds. The
        // chunk built above is not sent in this branch; after the confirmation the next call
        // rebuilds it from the offset the device reports.
        if (chunkCount >= 8) {
            chunkCount = 0;
            try {
                Thread.sleep(50);
                confirmProgress(retryCount);
            } catch (InterruptedException e) {
                LogDispatcher.error(TAG, "writeFirmwareChunk(" + device.getSide().name() + ") FAILED", e);
            }
        } else {
            // On a false return no reply is awaited; the same offset is tried again up to three
            // more times, 500 ms apart, before WRITE_FAILED.
            boolean bWriteData = deviceCommands.writeData(sideName, writeOffset, chunk);

            if (!bWriteData) {
                if (retryCount < 3) {
                    SystemClock.sleep(500);
                    writeFirmwareChunk2(retryCount + 1);
                } else {
                    LogDispatcher.debug(TAG, "writeFirmwareChunk(" + device.getSide().name() + ") FAILED");
                    sendFirmwareUpdateNotification(WRITE_FAILED);
                }
            }
        }
    }

    /**
     * Any other side value leaves both slots unchanged.
     */
    public static void setUpdater(Side side, FirmwareUpdater instance) {
        switch (side) {
            case LEFT:
                leftUpdater = instance;
                break;
            case RIGHT:
                rightUpdater = instance;
                break;
        }
    }

    public static FirmwareUpdater getUpdater(Side side) {
        switch (side) {
            case LEFT:
                return leftUpdater;
            case RIGHT:
                return rightUpdater;
            default:
                return null;
        }
    }

    /**
     * Shared count of not-ready replies to confirmProgress. The method's parameter of the same
     * name shadows it, so the callback reaches this one through FirmwareUpdater.this; it is reset
     * on success and on failure.
     */
    private int retryCount = 0;

    /**
     * Sends select and waits for the device offset. Accepted and ready resumes writing from that
     * offset. Not accepted rewinds one batch and resends, failing once the passed count exceeds 3.
     * Accepted but not ready sends select again, failing after 31 resends.
     */
    private void confirmProgress(int retryCount) {
        pendingCallback = new UpdateCallback() {
            @Override
            public void onResult(WriteResult result) {
                if (result.accepted && result.ready) {
                    FirmwareUpdater.this.retryCount = 0;
                    writeOffset = result.offset;
                    if (writeOffset == 0) {
                        LogDispatcher.debug(TAG, "confirmProgress(" + device.getSide().name() + ", " + writeOffset + ") ZERO-ISSUE");
                    }
                    LogDispatcher.debug(TAG, "confirmProgress(" + device.getSide().name() + ", " + writeOffset + ") OK");
                    // A confirmed offset starts a fresh retry count for the chunks that follow.
                    writeFirmwareChunk2(0);
                } else {
                    if (!result.accepted) {
                        if (retryCount > 3) {
                            LogDispatcher.debug(TAG, "confirmProgress(" + device.getSide().name() + ", " + writeOffset + ") FAILED");
                            sendFirmwareUpdateNotification(WRITE_FAILED);
                        } else {
                            LogDispatcher.debug(TAG, "confirmProgress(" + device.getSide().name() + ", " + writeOffset + ") REDUCING");
                            SystemClock.sleep(500);
                            // Example: offset 640 goes back to 512, so the last batch is sent
                            // again; below 128 the offset stays where it is.
                            if (writeOffset >= 128) {
                                writeOffset -= 128;
                            }
                            // Resets the batch so the next call sends data instead of confirming
                            // again at once.
                            chunkCount = 0;
                            writeFirmwareChunk2(retryCount + 1);
                        }
                    } else {
                        LogDispatcher.debug(TAG, "check progress again(" + device.getSide().name() + ", " + writeOffset + ")");
                        if (FirmwareUpdater.this.retryCount > 30) {
                            FirmwareUpdater.this.retryCount = 0;
                            LogDispatcher.debug(TAG, "check progress again(" + device.getSide().name() + ", " + writeOffset + ") FAILED");
                            sendFirmwareUpdateNotification(WRITE_FAILED);
                        } else {
                            deviceCommands.select(sideName);
                            FirmwareUpdater.this.retryCount++;
                        }
                    }
                }
            }
        };
        deviceCommands.select(sideName);
    }

    /**
     * Takes no instance, so it empties the slot whichever updater holds it.
     */
    public static void clearUpdater(Side side) {
        if (side == Side.LEFT) {
            leftUpdater = null;
        } else if (side == Side.RIGHT) {
            rightUpdater = null;
        }
    }

    /**
     * Sends checkWriteCompleted to close the phase and retries up to 31 times. Both pending slots are cleared
     * first, so later replies no longer reach this phase's callbacks.
     */
    private void checkWriteComplete(int retryCount) {

        pendingCallback = new UpdateCallback() {
            @Override
            public void onResult(WriteResult result) {
                pendingCallback = null;
                pendingWriteCallback = null;
                if (result.accepted) {
                    // Progress is complete for the current phase
                    finishUpdate();
                } else {
                    if (retryCount < 30) {
                        // Each retry installs a new callback and pauses 50 ms before resending.
                        checkWriteComplete(retryCount + 1);
                    } else {
                        LogDispatcher.info(TAG, "checkWriteComplete(" + device.getSide().name() + ") WRITE_FAILED");
                        sendFirmwareUpdateNotification(WRITE_FAILED);
                    }
                }
            }
        };
        SystemClock.sleep(50);
        deviceCommands.checkWriteCompleted(sideName);
    }

    /**
     * Closes a phase after the device accepted completion. Whether the current phase is allowed is
     * read before advancePhase moves on, so the SUCCEEDED broadcast follows the phase just
     * written. RF firmware ends with the RF broadcast alone; otherwise the display moves to the
     * reboot phase that follows.
     */
    private void finishUpdate() {
        LogDispatcher.info(TAG, "checkWriteComplete(" + device.getSide().name() + ") SUCCEEDED");

        this.paused = false;
        boolean updatable = FirmwarePhaseManager.isCurrentPhaseAllowed(device.getSide());

        FirmwarePhaseManager.advancePhase(device);

        if (firmwareInfo != null && "rf".equals(firmwareInfo.getType())) {
            sendRfUpdateNotification(SUCCEEDED);
        } else {
            if (updatable) {
                sendFirmwareUpdateNotification(SUCCEEDED);
            }

            // Reading current reported update data
            DeviceInfo currentUpdateData = new DeviceInfo();
            currentUpdateData.setPercentage(0.0);

            // Next data
            UpdatePhase currentPhase = updateData.get().getPhase();
            currentUpdateData.setPhase(getNextUpdatePhase(currentPhase));
            currentUpdateData.setActive(true);

            if (currentUpdateData.getPhase() == UpdatePhase.REBOOT_2 && currentPhase == UpdatePhase.CF) {
                updateStatusText(currentUpdateData);
                return;
            }

            updateDeviceInfo(currentUpdateData);
            deviceCommands.removeUpdateListener(sideName);
            logReboot(currentUpdateData.getPhase(), device.getSide());
        }
    }

    /**
     * A current phase the manager allows for this side maps straight to FINAL_REBOOT; otherwise
     * MMFW_2 leads to REBOOT_2, CF to FINAL_REBOOT and any other phase to REBOOT_1.
     */
    @NonNull
    private UpdatePhase getNextUpdatePhase(UpdatePhase currentPhase) {
        if (FirmwarePhaseManager.isPhaseAllowed(device.getSide(), currentPhase)) {
            return UpdatePhase.FINAL_REBOOT;
        }

        UpdatePhase nextUpdatePhase = UpdatePhase.REBOOT_1;

        if (currentPhase == UpdatePhase.MMFW_2)
            nextUpdatePhase = UpdatePhase.REBOOT_2;
        else if (currentPhase == UpdatePhase.CF)
            nextUpdatePhase = UpdatePhase.FINAL_REBOOT;

        return nextUpdatePhase;
    }

    /**
     * Broadcasts the side name, the device and the state's string form under
     * ActionFwUpdateNotification, then records the state and rebuilds the status text so the text
     * carries it.
     */
    @VisibleForTesting
    public void sendFirmwareUpdateNotification(ChannelSetting state) {
        LogDispatcher.verbose(TAG, "sendFirmwareUpdateNotification() | side = " + device.getSide() + ", state = " + state);
        Bundle notificationData = new Bundle();
        notificationData.putString("ExtraSide", device.getSide().name());
        notificationData.putParcelable("ExtraDevice", device);
        notificationData.putString("ExtraFwUpdateState", state.toString());
        Intent intent = new Intent("ActionFwUpdateNotification");
        intent.putExtras(notificationData);
        context.sendBroadcast(intent);
        this.state = state;
        updateStatusText(updateData.get());
    }

    /**
     * Same extras and bookkeeping as the firmware notification, under the
     * ActionRfUpdateNotification action.
     */
    @VisibleForTesting
    public void sendRfUpdateNotification(ChannelSetting state) {
        LogDispatcher.verbose(TAG, "sendRfUpdateNotification() | side = " + device.getSide() + ", state = " + state);
        Bundle notificationData = new Bundle();
        notificationData.putString("ExtraSide", device.getSide().name());
        notificationData.putParcelable("ExtraDevice", device);
        notificationData.putString("ExtraFwUpdateState", state.toString());
        Intent intent = new Intent("ActionRfUpdateNotification");
        intent.putExtras(notificationData);
        context.sendBroadcast(intent);
        this.state = state;
        updateStatusText(updateData.get());
    }

    /**
     * Phase, percentage and active flag of this side's update, exposed through getUpdateData;
     * empty until startUpdate sets it.
     */
    private ObservableField<DeviceInfo> updateData = new ObservableField<>();

    private ObservableField<String> updateText = new ObservableField<>();

    /**
     * Observers are notified when the value is a new instance; the status text is rebuilt each
     * time.
     */
    @VisibleForTesting
    public void updateDeviceInfo(DeviceInfo newData) {
        updateData.set(newData);
        updateStatusText(updateData.get());
    }

    /**
     * Fallback when a chunk reply finds updateData empty: the first firmware phase at 0%.
     */
    private DeviceInfo createInitialData() {
        DeviceInfo initData = new DeviceInfo();
        initData.setPhase(UpdatePhase.MMFW_1);
        initData.setPercentage(0.0);
        return initData;
    }

    private void logReboot(UpdatePhase phase, Side side) {
        // REBOOT PROBLEM
        if (phase == UpdatePhase.REBOOT_1 || phase == UpdatePhase.REBOOT_2) {
            LogDispatcher.debug(TAG, "REBOOT_PROBLEM logReboot() | phase = " + phase.name() + "; side = " + side.name());
        }
    }

    /**
     * Joins the data's text, its percent followed by % and the current state, separated by commas;
     * null data leaves the previous text in place.
     */
    private void updateStatusText(DeviceInfo data) {
        if (data == null) {
            return;
        }
        String text = data.getText() + ", " + data.getPercent() + "%, " + state.toString();

        updateText.set(text);
    }

    /**
     * True only while this side has a phase index other than -1, a registered updater and update
     * data whose phase is one of the three reboot phases; writing phases count as not in progress.
     */
    public static boolean isUpdateInProgress(Side side) {
        UpdatePhase[] phases = {
                UpdatePhase.REBOOT_1,
                UpdatePhase.REBOOT_2,
                UpdatePhase.FINAL_REBOOT
        };

        if (FirmwarePhaseManager.getPhaseIndex(side) == -1) return false;

        FirmwareUpdater updater = getUpdater(side);
        if (updater == null || updater.getUpdateData() == null || updater.getUpdateData().get() == null) {
            return false;
        } else {
            for (UpdatePhase phase : phases) {
                if (updater.getUpdateData().get().getPhase() == phase) {
                    return true;
                }
            }
            return false;
        }
    }
}
