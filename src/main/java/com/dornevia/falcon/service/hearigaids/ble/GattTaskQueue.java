/*
 * Serialises GATT work for one device address so one task is handled at a time. Callers enqueue
 * through addTask; processQueue peeks the head task and either hands a request to
 * HaGattController, writes or reads a characteristic, or writes a descriptor, and the next pass is
 * driven by the controller's written/read callbacks or by a timer on the single-thread executor.
 * The busy flag, guarded by this object's lock, stops addTask from starting a second pass, and the
 * writing flag tracks program-volume writes for isWriting.
 */
package com.dornevia.falcon.service.hearigaids.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.characteristics.Characteristic;
import com.dornevia.falcon.service.hearigaids.characteristics.CharacteristicType;
import com.dornevia.falcon.service.hearigaids.characteristics.ProgramVolumeCharacteristic;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DorneviaBleRequest;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.WriteProgramRequest;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class GattTaskQueue {
    private static final String TAG = "b";

    /**
     * The head task stays in the queue until processQueue removes it, so a failed or rejected task
     * is tried again on the next pass.
     */
    private final BlockingQueue<GattTask> queue = new LinkedBlockingQueue<>();
    /**
     * True from the first processQueue pass until a later pass finds the queue empty; read and
     * written only under the lock.
     */
    private boolean busy = false;
    private final int poolSize = 1;
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(poolSize);
    private HaGattController connection;
    private AtomicBoolean writing = new AtomicBoolean(false);

    public GattTaskQueue(String address, HaGattController connection) {
        this.connection = connection;
        setupCallbacks(address);
    }

    public void addTask(GattTask task) {
        LogDispatcher.verbose(TAG, "addTask()");
        queue.add(task);
        // The task is added outside the lock, but the busy check and the call to processQueue
        // happen under it, so two callers cannot both start a pass.
        synchronized (this) {
            if (!busy) {
                processQueue();
            }
        }
    }

    private void setupCallbacks(String address) {
        connection.setCallback(address, new HaGattController.CharacteristicCallback() {
            @Override
            public void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                LogDispatcher.verbose(TAG, "onWritten() qlen=" + queue.size());
                // Each completed write or read moves straight to the next task instead of waiting
                // for the timer.
                pollTask.run();
            }

            @Override
            public void onCharacteristicRead2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                LogDispatcher.verbose(TAG, "onReaded() qlen=" + queue.size());
                pollTask.run();
            }
        });
    }

    private synchronized void processQueue() {
        // busy is cleared only here, so after a task is removed the queue stays busy until the
        // next poll sees it empty.
        if (queue.isEmpty()) {
            busy = false;
            return;
        }

        busy = true;
        GattTask task = queue.element();
        if (task.getGattRequest() != null) {
            sendRequest(task);
            return;
        }

        // Moves on after a second even if no GATT callback arrives
        executor.schedule(pollTask, 1, TimeUnit.SECONDS);
        if (GattTask.Kind.Characteristic.equals(task.getKind())) {
            switch (task.getOperation()) {
                case Write:
                    // Sets writing true before sending when the command is a personal or enabled
                    // program-volume characteristic.
                    handleWriteResult(task.getCommand(), true);
                    // Retries wait 50 ms before the next attempt, on the current thread and while
                    // holding the lock.
                    if (task.getRetries() > 0) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (writeCharacteristic(task)) {
                        queue.remove(task);
                    } else {
                        // After failures 1 to 3 the task stays at the head; the fourth failure
                        // makes retries 4 and drops it, so at most four writes are tried.
                        task.setRetries(task.getRetries() + 1);
                        if (task.getRetries() > 3) {
                            queue.remove(task);
                        }
                        LogDispatcher.verbose(TAG, "retries = " + task.getRetries());
                    }
                    break;
                case Read:
                    readCharacteristic(task);
                    // Reads are removed right away, even when the service was missing and no read
                    // was issued.
                    queue.remove(task);
                    break;
                default:
                    break;
            }
        } else if (GattTask.Kind.Descriptor.equals(task.getKind())) {
            task.getGatt().writeDescriptor(task.getDescriptor());
            queue.remove(task);
            LogDispatcher.verbose(TAG, "queue.writeDescriptor(" + task.getDescriptor().toString() + ")");
        } else {
            queue.remove(task);
        }
    }

    private void sendRequest(GattTask task) {
        DorneviaBleRequest request = task.getGattRequest();
        // Only a WriteProgramRequest sets writing; any other request clears it.
        writing.set(request instanceof WriteProgramRequest);
        boolean accepted = connection.onDataReceived(request);

        // The next poll follows after the request's own sleep in milliseconds; a rejected request
        // stays at the head and is sent again then, with no retry limit.
        executor.schedule(pollTask, request.getSleep(), TimeUnit.MILLISECONDS);
        if (accepted) {
            queue.remove(task);
        }
    }

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            executor.remove(this);
            processQueue();
        }
    };

    private void readCharacteristic(GattTask task) {
        LogDispatcher.verbose(TAG, "queue.readFromCharacteristic(" + task.getQueue().name() + ")");

        BluetoothGattService service = task.getGatt().getService(CharacteristicType.HA_SERVICE.getUuid());
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(task.getCommand().getUuid());
            task.getGatt().readCharacteristic(characteristic);
        }
    }

    private boolean writeCharacteristic(GattTask task) {
        LogDispatcher.verbose(TAG, "queue.writeToCharacteristic(" + task.getQueue().name() + ", " + bytesToString(task.getCommand().getValue()) + ")");

        // Starts true, so a command that is not a ProgramVolumeCharacteristic, or a missing
        // service, counts as success and is removed without a GATT write.
        boolean result = true;
        if (task.getCommand() instanceof ProgramVolumeCharacteristic) {
            ProgramVolumeCharacteristic cmd = (ProgramVolumeCharacteristic) task.getCommand();
            BluetoothGattService service = task.getGatt().getService(CharacteristicType.HA_SERVICE.getUuid());
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());
                characteristic.setValue(task.getCommand().getValue());
                boolean status = task.getGatt().writeCharacteristic(characteristic);
                // volumeWrite only gates the failure log; the returned result is the GATT status
                // for every program-volume write.
                boolean volumeWrite = task.getQueue().equals(GattTask.Target.Volume) && cmd.getValue()[3] != 2;
                if (volumeWrite && !status) {
                    LogDispatcher.verbose(TAG, "queue.writeToCharacteristic(" + task.getQueue().name() + ", WRITE FAILED! ");
                }
                result = status;
            }
        }

        return result;
    }

    /**
     * Prints each signed byte in decimal followed by a comma, e.g. {5, -1} gives "5,-1,".
     */
    private String bytesToString(byte[] b) {
        StringBuilder result = new StringBuilder();
        for (byte val : b) {
            result.append(String.valueOf(val)).append(",");
        }
        return result.toString();
    }

    public void requestVolume() {
        removeWrites(GattTask.Target.Volume);
    }

    public void requestMute() {
        removeWrites(GattTask.Target.Mute);
    }

    public void requestSoundMixer() {
        removeWrites(GattTask.Target.SoundMixer);
    }

    /**
     * LinkedBlockingQueue iterators are weakly consistent, so removing through the queue while
     * iterating does not throw.
     */
    public void removeWrites(@NonNull GattTask.Target target) {
        final Iterator<GattTask> it = queue.iterator();
        while (it.hasNext()) {
            final GattTask next = it.next();
            if (!GattTask.Operation.Write.equals(next.getOperation())) {
                continue;
            }

            // Runs for every queued write, matched or not, so a personal or enabled program-volume
            // write anywhere in the queue clears writing.
            handleWriteResult(next.getCommand(), false);
            // Request tasks have a null target and a null command, so only All removes them.
            if (target.equals(next.getQueue()) || target.equals(GattTask.Target.All)) {
                queue.remove(next);
            }
        }
    }

    private boolean handleWriteResult(Characteristic command, boolean writing) {
        if (command instanceof ProgramVolumeCharacteristic) {
            ProgramVolumeCharacteristic progVol = (ProgramVolumeCharacteristic) command;
            if (progVol.isPersonal() || progVol.isEnabled()) {
                setWriting(writing);
                return true;
            }
        }
        return false;
    }

    public boolean isWriting() {
        return writing.get();
    }

    public void setWriting(boolean value) {
        writing.set(value);
    }
}
