/*
 * Connects to the bonded Bluetooth LE hearing aids, turns app commands into GATT reads and writes,
 * and routes the resulting GATT callbacks back to listeners. checkForKnownDevices opens an
 * auto-connect GATT per bonded device. On connection, GattCallback schedules service discovery for
 * one device at a time, and a successful discovery confirms the device and sends a first read.
 * Most setting writes build a ProgramVolumeCharacteristic payload and add it to the device's
 * GattTaskQueue, which exists only between onReadFailed and the next disconnect. These writes also
 * open a one-second busy window that suppresses volume-status notifications in
 * onCharacteristicChanged. Address-keyed maps hold the GATT objects, listeners and program lists
 * that the controller and its callback share.
 */
package com.dornevia.falcon.service.hearigaids.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.SystemClock;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.BluetoothAdapterSource;
import com.dornevia.falcon.service.hearigaids.ConnectionFlowHandler;
import com.dornevia.falcon.service.hearigaids.DeviceManager;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.MainThreadListener;
import com.dornevia.falcon.service.hearigaids.ProgramReadHandler;
import com.dornevia.falcon.service.hearigaids.api.DataModel;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.characteristics.CharacteristicType;
import com.dornevia.falcon.service.hearigaids.characteristics.Characteristic;
import com.dornevia.falcon.service.hearigaids.characteristics.HaConfigCharacteristic;
import com.dornevia.falcon.service.hearigaids.characteristics.LogDumpCharacteristic;
import com.dornevia.falcon.service.hearigaids.characteristics.ProgramConfigCharacteristic;
import com.dornevia.falcon.service.hearigaids.characteristics.ProgramVolumeCharacteristic;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.request.DorneviaBleRequest;
import com.dornevia.falcon.service.hearigaids.characteristics.request.DorneviaBleRequestFactory;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.CharacteristicReadFactory;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.ReadOperation;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.reads.ProgramConfigRead;
import com.dornevia.falcon.service.hearigaids.notification.DeviceEventListener;
import com.dornevia.falcon.service.hearigaids.receivers.AirplaneModeReceiver;
import com.dornevia.falcon.service.hearigaids.receivers.BluetoothStateReceiver;
import com.dornevia.falcon.service.hearigaids.state.store.ProgramRepository;
import com.dornevia.falcon.service.hearigaids.firmware.UpdateListener;
import com.dornevia.falcon.service.hearigaids.firmware.WriteResult;
import com.dornevia.falcon.service.storage.ServiceStorage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
* Sends commands to the hearing aids over GATT and dispatches their GATT callbacks.
* One instance of the controller handles the GATT interactions of all bonded hearing aids.
*/
public class HaGattController implements DeviceCommands {

    /**
     * Null when the system returns no BluetoothManager; checkForKnownDevices then logs and returns
     * without connecting anything.
     */
    private final BluetoothAdapter bluetoothAdapter;
    private final Context context;
    /**
     * Firmware UpdateListener per device address. GattCallback reads it when a LogDump write
     * completes, and hands it to each read operation it creates.
     */
    private final Map<String, UpdateListener> deviceListeners;
    /**
     * One callback object serves every connection and tells devices apart by
     * gatt.getDevice().getAddress(), so its state is shared by all hearing aids.
     */
    private final GattCallback gattCallback;
    /**
     * Filled only by checkForKnownDevices. When no GATT exists yet, connect takes the
     * BluetoothDevice from here, so the entry must be stored before connect runs.
     */
    private final HashMap<String, BluetoothDevice> devicesByAddress;
    /**
     * One BluetoothGatt per address, looked up by nearly every command. connect adds or replaces
     * entries, checkForKnownDevices removes stale ones, and closeAll closes them but leaves the
     * entries in place.
     */
    private final HashMap<String, BluetoothGatt> gattByAddress;
    /**
     * Created by onReadFailed() and removed on disconnect.
     */
    private final Map<String, GattTaskQueue> writeQueues;
    /**
     * MainThreadListener built from the connection-flow and program-read handlers. It receives
     * connection, program and device-data events from both the controller and GattCallback.
     */
    private final HearingAidsListener commandQueue;
    private BluetoothStateReceiver adapterReceiver = null;
    private AirplaneModeReceiver airplaneReceiver = null;
    /**
     * Programs read from each device. Each successful service discovery resets the list to empty,
     * and ProgramConfigRead results are appended to it unless a createProgram read is pending.
     */
    private final Map<String, List<DeviceProgram>> programsByDevice = new HashMap<>(2);
    /**
     * True from the moment a service discovery is scheduled until onServicesDiscovered or a
     * DISCONNECTED callback clears it.
     */
    private boolean confirmPending = false;
    /**
     * A single slot rather than a queue, so when two requests wait, the later address overwrites
     * the earlier one.
     */
    private String pendingAddress;
    /**
     * Passed into every read operation so the operation can chain the next direct read: onResult
     * reads the program config and onError reads the program/volume characteristic.
     */
    private final DeviceReader reader = new DeviceReader();
    /**
     * Counts createProgram calls whose resulting ProgramConfig read has not come back yet. A
     * positive count makes handleCharacteristicRead report the next such read as an update instead
     * of listing it.
     */
    private AtomicInteger pendingReads = new AtomicInteger(0);
    /**
     * The only receiver of RSSI values from readRssi. setValueListener replaces it, and nothing is
     * delivered while it is null.
     */
    private ValueListener rssiListener;
    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that built the controller, and that thread must have a Looper.
     */
    private Handler handler;

    /**
     * Per-device CharacteristicCallback that receives every successful read, every write to a
     * characteristic other than LogDump, and every descriptor write.
     */
    private final Map<String, CharacteristicCallback> callbacks = new HashMap<>(2);

    /* Counts the writes issued during the last second. While it is above zero,
       volume status notifications are ignored. */
    private final AtomicInteger busyCounter = new AtomicInteger();

    /**
     * Raises busyCounter for one second on its own thread. Overlapping writes stack: two writes
     * 0.5 s apart keep the counter above zero for 1.5 s, peaking at 2.
     */
    private class BusyCounterTask implements Runnable {

        @Override
        public void run() {

            busyCounter.incrementAndGet();
            // The sleep blocks only the BusyWaitThread, not the thread that issued the write.
            SystemClock.sleep(1000);
            busyCounter.decrementAndGet();
        }
    }

    /**
     * A new thread is created and started for each write that opens a busy window. Nothing joins
     * it or keeps a reference to it.
     */
    private class BusyWaitThread extends Thread {

        BusyWaitThread() {
            super(new BusyCounterTask());
        }
    }

    /**
     * Builds the event pipeline and the empty per-device maps. No write queue is created here, so
     * queue-based commands for a device work only after onReadFailed has run for it.
     */
    public HaGattController(final Context context, final DataModel dataModel, final DeviceManager manager,
                            final DeviceEventListener eventListener, final ProgramRepository repository,
                            final ServiceStorage storage) {

        super();
        LogDispatcher.verbose(LOG_TAG, "constructor()");
        this.context = context;

        final ConnectionFlowHandler connectionFlowHandler = new ConnectionFlowHandler(dataModel, manager, repository, eventListener);
        final ProgramReadHandler programReadHandler = new ProgramReadHandler(dataModel, manager, repository, storage);
        commandQueue = new MainThreadListener(connectionFlowHandler, programReadHandler);
        deviceListeners =  new HashMap<>();
        devicesByAddress = new HashMap<>(2);
        gattByAddress =  new HashMap<>(2);
        // The callback gets this controller as owner and the same commandQueue instance, so events
        // from commands and from callbacks reach one listener.
        gattCallback = new GattCallback(this, commandQueue);
        writeQueues = new HashMap<>(2);

        final BluetoothManager bluetoothManager = (BluetoothManager)
                context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = (bluetoothManager != null) ? bluetoothManager.getAdapter() : null;
        // Must run on a thread with a Looper, because confirmCompatibleDevice posts its delayed
        // discovery through this handler.
        handler = new Handler();
    }

    @Override
    public void setValueListener(final ValueListener valueListener) {

        // Only one RSSI listener is held, and a later call replaces the earlier one.
        rssiListener = valueListener;
    }

    @Override
    public void setListener( final BluetoothAdapterSource source) {

        // Each call registers a new receiver, and unregisterReceivers unregisters only the one stored last.
        adapterReceiver = new BluetoothStateReceiver( source);
        // Listens only for Bluetooth adapter on/off state broadcasts. BluetoothStateReceiver
        // forwards them to the given source.
        IntentFilter filter = new IntentFilter();
        filter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver( adapterReceiver, filter);
    }

    @Override
    public void setStateListener( final BluetoothAdapterSource source) {

        // Works the same way as setListener: each call registers another receiver, and only the
        // last one is kept for unregisterReceivers.
        airplaneReceiver = new AirplaneModeReceiver( source);
        IntentFilter filter = new IntentFilter( Intent.ACTION_AIRPLANE_MODE_CHANGED);
        context.registerReceiver( airplaneReceiver, filter);
    }

    @Override
    public void unregisterReceivers() {

        // Each receiver is unregistered only if its setter has run. The fields keep their
        // references afterwards.
        if (adapterReceiver != null) {
            context.unregisterReceiver(adapterReceiver);
        }
        if (airplaneReceiver != null) {
            context.unregisterReceiver(airplaneReceiver);
        }
    }

    public void setCallback(final String deviceId, final CharacteristicCallback callback) {

        // One callback per device address; a later call for the same address replaces the earlier
        // callback.
        callbacks.put(deviceId, callback);
    }

    @Override
    public void checkForKnownDevices() {

        if (bluetoothAdapter == null) {

            LogDispatcher.verbose(LOG_TAG, "checkForKnownDevices() | adapter is null");
            return;
        }

        LogDispatcher.verbose(LOG_TAG, "checkForKnownDevices()");

        // Returns every bonded device, not only hearing aids. Devices lacking the hearing aid
        // service are closed later in onServicesDiscovered.
        final Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

        // With nothing bonded, the scan is reported complete at once and the loop below does
        // nothing.
        if (bondedDevices.size() == 0) {

            commandQueue.onScanComplete();
        }

        for (final BluetoothDevice device : bondedDevices) {

            final String deviceAddress = device.getAddress();

            // An existing GATT is closed and removed so connect creates a fresh connection.
            if (gattByAddress.get(deviceAddress) != null) {

                // closeGatt disables ProgramVolume notifications before closing. Removing the map
                // entry makes connect call connectGatt instead of reusing the closed object.
                closeGatt(gattByAddress.get(deviceAddress));
                gattByAddress.remove(deviceAddress);
            }

            devicesByAddress.put(deviceAddress, device);
            // Listeners hear that the device is connecting before the connection attempt starts,
            // and connection results arrive later through gattCallback.
            commandQueue.onDeviceConnecting(deviceAddress);
            connect(deviceAddress);
        }
    }

    @Override
    public void onReadFailed( final String deviceId) {

        // put replaces any existing queue for the device, so the old queue and its pending tasks
        // are no longer reachable through writeQueues.
        writeQueues.put( deviceId, new GattTaskQueue( deviceId, this));
    }

    public void connect(final String deviceId) {

        // Reuses a stored GATT if one exists; otherwise the address must be in devicesByAddress so
        // a new connection can be created.
        LogDispatcher.verbose(LOG_TAG, "connect(" + deviceId + ")");
        final BluetoothDevice device = devicesByAddress.get(deviceId);
        BluetoothGatt gatt = gattByAddress.get(deviceId);

        if (gatt == null) {

            // autoConnect is true, so the connection completes whenever the device comes into
            // range, and the LE transport is forced. State changes arrive in
            // gattCallback.onConnectionStateChange.
            gatt = device.connectGatt(context, true, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }

        // The cache is cleared on both new and reused GATTs, so the next discoverServices fetches
        // services from the device rather than from the cached set.
        refreshGattCache(gatt);
        gattByAddress.put(deviceId, gatt);
    }

    @Override
    public void reconnect(final String deviceId) {

        // Does nothing for an address with no stored GATT. Otherwise it re-arms the existing GATT
        // object rather than creating a new one.
        final BluetoothGatt gatt = gattByAddress.get(deviceId);

        if (null != gatt) {

            gatt.connect();
        }
    }

    @Override
    public void disconnect( final String deviceId) {

        final BluetoothGatt gatt = gattByAddress.get(deviceId);

        if (null != gatt) {

            try {

                // The resulting DISCONNECTED state arrives in onConnectionStateChange, which drops
                // the device's write queue.
                gatt.disconnect();

            } catch (Exception e) {

                e.printStackTrace();

                // isAssignableFrom is called on the thrown class, so this is true when that class
                // is DeadObjectException or one of its superclasses. The reconnect then runs on
                // the same GATT object.
                if( e.getClass().isAssignableFrom( DeadObjectException.class)) {

                    reconnect( deviceId);
                }
            }
        }
    }

    @Override
    public void disconnectAll() {

        LogDispatcher.verbose(LOG_TAG, "disconnect()");

        // disconnect adds and removes no entries, so the key set can be iterated directly.
        for (String deviceId : gattByAddress.keySet()) {

            // Sends a disconnect to every stored GATT. Each GATT gets its own callback later.
            disconnect(deviceId);
        }
    }

    // Clears the cached services through the hidden BluetoothGatt.refresh() method
    public static boolean refreshGattCache(BluetoothGatt gatt) {

        try {
            // Looks up a public no-argument method named refresh on the GATT's runtime class.
            // NO_PARAMS is the empty parameter list.
            Method m = gatt.getClass().getMethod("refresh", NO_PARAMS);
            if (m != null) {

                // Returns the boolean that refresh reports. If the method is missing or throws,
                // the catch below logs the error and the method returns false.
                return (boolean) m.invoke(gatt);
            }
        } catch (Exception ex) {

            LogDispatcher.error(LOG_TAG, "An exception occurred while refreshing device", ex);
        }

        return false;
    }

    public void confirmCompatibleDevice(final String deviceId) {

        // Called from the CONNECTED callback and when draining pendingAddress. Only one service
        // discovery is scheduled at a time.
        LogDispatcher.verbose(LOG_TAG, "confirmCompatibleDevice(" + deviceId + ")");

        if ( !confirmPending) {
            // Only one service discovery is active at a time. The latest request arriving meanwhile
            // is kept and issued when the active one completes
            confirmPending = true;
            // The GATT is looked up now and captured, so the runnable uses this object even if the
            // map entry changes during the delay.
            final BluetoothGatt gatt = gattByAddress.get(deviceId);

            // discoverServices runs 1600 ms later on the handler's thread, and its result arrives
            // in GattCallback.onServicesDiscovered.
            handler.postDelayed( new Runnable() {

                @Override
                public void run() {

                    // The boolean result is not checked. confirmPending is cleared only by
                    // onServicesDiscovered or a DISCONNECTED callback.
                    gatt.discoverServices();

                }

            }, 1600L);

        } else {
            // queue this pending request
            pendingAddress = deviceId;
        }
    }

    /**
     * Runs a DorneviaBleRequest straight on the GATT without going through the write queue. It
     * returns the platform's answer on whether the operation started. The device needs a stored
     * GATT whose services already include the request's service.
     */
    @Override
    public boolean onDataReceived(final DorneviaBleRequest request) {

        LogDispatcher.verbose( LOG_TAG, "perform() | " + request.toString());
        final String address = request.getDeviceId();
        final BluetoothGatt gatt = gattByAddress.get(address);
        // getService returns null until discovery has found the service, so this call needs
        // discovery to have completed for the device.
        final BluetoothGattCharacteristic characteristic = gatt.getService(request.getServiceUuid())
                .getCharacteristic(request.getCharacteristicUuid());

        switch (request.getMethod()) {

        case READ:

            return gatt.readCharacteristic(characteristic);

        case WRITE:

            // The payload is stored on the shared characteristic object before writing. The write
            // outcome arrives in onCharacteristicWrite.
            characteristic.setValue(request.getValues());
            return gatt.writeCharacteristic(characteristic);

        default:
            // Only READ and WRITE are supported, and any other method value throws.
            throw new IllegalArgumentException("Method unknown: " + request.getMethod());
        }
    }

    @Override
    public void onReadComplete(final String deviceId) {

        // Reads the HA config characteristic directly. The value is handled in
        // handleCharacteristicRead through the read operation that CharacteristicReadFactory picks
        // for that type.
        LogDispatcher.verbose(LOG_TAG, "readHaConfig(" + deviceId + ")");
        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final BluetoothGattCharacteristic characteristic = gatt.getService(CharacteristicType.HA_SERVICE.getUuid())
                .getCharacteristic(HaConfigCharacteristic.CHARACTERISTIC_TYPE.getUuid());

        gatt.readCharacteristic(characteristic);
    }

    //region ----- Interface implementations

    @Override
    public synchronized void writeProgram(final String deviceId, final DeviceProgram targetProgram) {

        // Discards pending queued writes, then queues a single program/volume write. The device
        // must already have a write queue, otherwise the lookup fails on a missing entry.
        LogDispatcher.verbose(LOG_TAG, "writeProgram() | id: " + deviceId + ", programKey: " + targetProgram.getProgramKey());

        // Flush write queue
        writeQueues.get(deviceId).removeWrites(GattTask.Target.All);

        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(
                ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());

        // A custom program sends its full definition, while any other program sends only its key
        // as the mode byte.
        if (targetProgram.isCustomProgram()) {

            programVolume.writeProgram(targetProgram);

        } else {

            programVolume.setMode((byte) targetProgram.getProgramKey());
        }

        // Opens the one-second window in which volume-status notifications are ignored. The
        // counter rises on the new thread, so the increment lands shortly after this call.
        new BusyWaitThread().start();

        // The Target tag labels the task for the queue, so removeWrites can later select tasks by
        // tag.
        final GattTask gattTask = new GattTask(GattTask.Operation.Write,
                GattTask.Kind.Characteristic, GattTask.Target.Other, gatt, programVolume);
        writeQueues.get(deviceId).addTask(gattTask);
    }

    @Override
    public synchronized void applyProgram(final String deviceId, final int targetProgram, final int targetVolume, final byte stream,
                                          final boolean enabled, final boolean deltaEnabled) {

        // Unlike writeProgram, this does not flush the queue first. It calls requestVolume on the
        // queue, then builds a status payload from program, volume, stream and the enabled flag.
        LogDispatcher.verbose(LOG_TAG, "writeVolume(" + deviceId + ", " + targetVolume + ", " + stream + ")");
        final ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(
                CharacteristicType.PROGVOL_CHARACTERISTIC.getUuid());
        writeQueues.get(deviceId).requestVolume();
        // Each int is narrowed to a byte. For example, a volume of 200 is sent as the bit pattern
        // 0xC8, which Java reads as -56.
        programVolume.writeStatus((byte) targetProgram, (byte) targetVolume, stream, (byte) (enabled ? 1 : 0));

        // With deltaEnabled, a mute write with state 0 is queued before the volume write, because
        // writeMutedState queues its task at once.
        if (deltaEnabled) {

            writeMutedState(deviceId, 0);
        }

        // Opens the busy window after any mute task has been queued and before the volume task is
        // added.
        new BusyWaitThread().start();

        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final GattTask gattAction = new GattTask(GattTask.Operation.Write, GattTask.Kind.Characteristic,
                GattTask.Target.Volume, gatt, programVolume);
        writeQueues.get(deviceId).addTask(gattAction);
    }

    @Override
    public synchronized void writeBluetoothOff(final String deviceId) {

        // Queues a status request tagged BluetoothOff. It neither flushes pending writes nor opens
        // a busy window, so it waits behind anything already queued.
        LogDispatcher.verbose(LOG_TAG, "writeBluetoothOff() | deviceId = " + deviceId);
        final ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(
                CharacteristicType.PROGVOL_CHARACTERISTIC.getUuid());

        programVolume.sendStatusRequest();
        BluetoothGatt gatt = gattByAddress.get(deviceId);
        writeQueues.get(deviceId).addTask( new GattTask(GattTask.Operation.Write, GattTask.Kind.Characteristic,
                GattTask.Target.BluetoothOff, gatt, programVolume));
    }

    @Override
    public void setFlag(final String deviceId, int leftToneVolume, int rightToneVolume,
                        boolean mixerEnabled) {

        // Writes the tone levels and mixer flag, then a mute state of 0. The log names show the
        // sound mixer purpose of the three values.
        LogDispatcher.verbose(LOG_TAG,  "writeSoundMixer() | id = " + deviceId + "; micLevel= " + leftToneVolume + "; soundInLevel= "
                                        + rightToneVolume + "; e2eSync = " + mixerEnabled + ";");

        // Returns silently when the device has no write queue, for example after a disconnect and
        // before onReadFailed.
        if (!writeQueues.containsKey(deviceId)) return;

        final ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(
                CharacteristicType.PROGVOL_CHARACTERISTIC.getUuid());
        writeQueues.get(deviceId).requestSoundMixer();
        // The mixer flag is sent as 1 for true and 0 for false. The levels are narrowed to bytes.
        programVolume.writeTone((byte) leftToneVolume, (byte) rightToneVolume, (byte) (mixerEnabled ? 1 : 0));
        new BusyWaitThread().start();
        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        writeQueues.get(deviceId).addTask(new GattTask(GattTask.Operation.Write, GattTask.Kind.Characteristic,
                            GattTask.Target.SoundMixer, gatt, programVolume));
        // The mute task is queued after the mixer task here, the reverse of applyProgram, where
        // the mute task comes before the volume task.
        writeMutedState(deviceId, 0);
    }
    //endregion

    @Override
    public void createProgram(final HearingAidDevice device, final DeviceProgram updatedProgram, final int baseKey) {

        // Only custom programs can be created. Any other program is logged and ignored, with no
        // queue or listener change.
        if (!updatedProgram.isCustomProgram()) {

            LogDispatcher.warn(LOG_TAG, "createProgram() | Program " + updatedProgram.getProgramKey()
                                + " is not a valid personal program, ignoring");
            return;
        }

        LogDispatcher.verbose(LOG_TAG, "createProgram() | device: " + device.getId() + ", basedOn: " + baseKey
                              + ", " + updatedProgram.toString());
        // The device must have a write queue, and pending writes are discarded before the creation
        // tasks are added.
        final GattTaskQueue writeQueue = writeQueues.get(device.getId());
        // Flush write queue
        writeQueue.removeWrites(GattTask.Target.All);

        // Incremented before anything is queued, so the next ProgramConfig read for any device is
        // reported through onProgramUpdated instead of being added to the program list.
        pendingReads.incrementAndGet();

        new BusyWaitThread().start();

        // Create the program
        final DorneviaBleRequest write = DorneviaBleRequestFactory.writeRequest(device.getId(), updatedProgram);
        // This task is built from a prepared request instead of from a GATT and characteristic,
        // and the queue carries it out in order with the other tasks.
        final GattTask writeTask =   new GattTask(write);
        writeQueue.addTask(writeTask);

        // For a low-index base, three tasks are queued in order: create, select the new program's
        // key, and read the status back.
        if (DeviceProgram.isLowIndex(baseKey)) {

            // If the new program is based on a low-index program, select the created program immediately
            final DorneviaBleRequest select = DorneviaBleRequestFactory.selectRequest(device.getId(),
                    (byte) updatedProgram.getProgramKey());
            final GattTask selectTask = new GattTask(select);
            writeQueue.addTask(selectTask);

            final DorneviaBleRequest read = DorneviaBleRequestFactory.statusRequest(device.getId());
            final GattTask readTask = new GattTask(read);
            writeQueue.addTask(readTask);
        }

        // Listeners receive the device's current program list and data right after queuing, before
        // the device has confirmed any write.
        commandQueue.onPersonalProgramListChanged(device.getId(), device.getPersonalPrograms());
        commandQueue.onDeviceDataChanged(device.getId(), device.getData());
    }

    @Override
    public void updateProgram(final HearingAidDevice device, final DeviceProgram updatedProgram) {

        // Discards pending writes and queues the full definition of the program. Listeners are
        // then notified at once with the device's current state.
        LogDispatcher.verbose(LOG_TAG, "updateProgram() | device: " + device.getId() + ", " + updatedProgram.toString());

        // Flush write queue
        writeQueues.get(device.getId()).removeWrites(GattTask.Target.All);

        final BluetoothGatt gatt = gattByAddress.get(device.getId());
        final ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(
                ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());
        programVolume.writeProgram(updatedProgram);
        new BusyWaitThread().start();
        writeQueues.get( device.getId()).addTask(new GattTask( GattTask.Operation.Write, GattTask.Kind.Characteristic,
                GattTask.Target.Other, gatt, programVolume));
        commandQueue.onPersonalProgramListChanged(device.getId(), device.getPersonalPrograms());
        commandQueue.onDeviceDataChanged(device.getId(), device.getData());
    }

    /**
     * The log label differs from the operation: this writes a volume or input value. Pending
     * writes are discarded first.
     */
    @Override
    public void setVolume(final String deviceId, final int key) {

        // Key can be either a program key, or special values
        LogDispatcher.verbose(LOG_TAG, "deleteProgram(" + deviceId + ", " + key + ")");
        // Flush write queue
        writeQueues.get(deviceId).removeWrites( GattTask.Target.All);
        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(
                ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());

        // Keys that DeviceProgram reports as special go through setInputVolume, and all others
        // through setVolume. Both are narrowed to a byte.
        if (DeviceProgram.isSpecialValue( key)) {

            programVolume.setInputVolume((byte) key);

        } else {

            programVolume.setVolume((byte) key);
        }

        new BusyWaitThread().start();

        writeQueues.get( deviceId).addTask( new GattTask( GattTask.Operation.Write, GattTask.Kind.Characteristic,
                GattTask.Target.Other, gatt, programVolume));
    }

    @Override
    public void addTvPairing(final String deviceId, final DeviceProgram[] programs) {

        // Writes the whole program array in one payload. Pending writes are not flushed, so it
        // queues behind anything waiting.
        LogDispatcher.verbose(LOG_TAG, "addTvPairing(" + deviceId + ")");
        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(
                ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());
        programVolume.writePrograms(programs);

        new BusyWaitThread().start();

        writeQueues.get( deviceId).addTask( new GattTask( GattTask.Operation.Write, GattTask.Kind.Characteristic,
                                                            GattTask.Target.Other, gatt, programVolume));
    }

    @Override
    public void applySettings( final String deviceId, final int balance, final int volumeLeft, final int volumeRight,
                               final int leftToneVolume, final int[] values, final byte finetuningBits, final boolean e2eSync) {

        LogDispatcher.verbose(LOG_TAG, "writeDefaultValues(" + deviceId + ")");

        // Returns after logging when the device has no write queue, instead of failing on the
        // lookup.
        if( null == writeQueues.get( deviceId)) {

            LogDispatcher.verbose(LOG_TAG, "writeDefaultValues(" + deviceId + ") Command que is null for that device!!!");
            return;
        }

        writeQueues.get( deviceId).removeWrites( GattTask.Target.All);
        final BluetoothGatt gatt = gattByAddress.get( deviceId);
        final ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(
                ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());
        // All settings go in one payload. The ints are narrowed to bytes and e2eSync is sent as 1
        // or 0.
        programVolume.writeSettings((byte) balance, (byte) volumeLeft, (byte) volumeRight, (byte) leftToneVolume,
                values, finetuningBits, (byte) (e2eSync ? 1 : 0));
        new BusyWaitThread().start();

        writeQueues.get( deviceId).addTask( new GattTask( GattTask.Operation.Write, GattTask.Kind.Characteristic,
                                                            GattTask.Target.Other, gatt, programVolume));
    }

    @Override
    public void readRssi(final String deviceId) {

        // The result arrives in onReadRemoteRssi and goes to rssiListener. Unknown addresses are
        // ignored.
        final BluetoothGatt gatt = gattByAddress.get( deviceId);

        if (null != gatt) {

            gatt.readRemoteRssi();
        }
    }

    @Override
    public void writeMutedState( final String deviceId, final int state) {

        // The state byte is carried through setBalance and queued as a Mute task after
        // requestMute. No busy window is opened, and the mute branch of onCharacteristicChanged
        // does not check the window either.
        LogDispatcher.verbose(LOG_TAG, "writeMutedState(" + deviceId + ", " + state + ")");
        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(
                ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());
        writeQueues.get(deviceId).requestMute();
        programVolume.setBalance((byte) state);
        writeQueues.get(deviceId).addTask(new GattTask(GattTask.Operation.Write,
                GattTask.Kind.Characteristic, GattTask.Target.Mute, gatt, programVolume));
    }

    @Override
    public void writeFinetuning(final String deviceId, final int[] state) {

        // Queues the coefficients tagged Volume, without flushing pending writes or opening a busy
        // window.
        LogDispatcher.verbose(LOG_TAG, "writeFinetuning(" + deviceId + ", " + Arrays.toString(state) + ")");

        final BluetoothGatt gatt = gattByAddress.get( deviceId);
        final ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(
                ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());

        programVolume.writeCoefficients(state);
        writeQueues.get(deviceId).addTask(new GattTask(GattTask.Operation.Write, GattTask.Kind.Characteristic,
                GattTask.Target.Volume, gatt, programVolume));
    }

    @Override
    public void subscribeToDeviceChanges(final String deviceId) {

        // Turns on local notifications for the program/volume characteristic, then queues the
        // write of the client configuration descriptor that enables them on the device.
        LogDispatcher.verbose(LOG_TAG, "subscribeToDeviceChanges(" + deviceId + ")");
        BluetoothGatt gatt = gattByAddress.get( deviceId);
        BluetoothGattCharacteristic characteristic = gatt.getService(CharacteristicType.HA_SERVICE.getUuid())
                .getCharacteristic(ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());

        // If the local setting fails or the descriptor is missing, nothing is queued and no error
        // is reported. Completion of the descriptor write reaches onDescriptorWrite.
        if (gatt.setCharacteristicNotification(characteristic, true)) {

            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(HaDeviceService.CLIENT_CONFIG_UUID);

            if ((descriptor != null)
                    && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {

                writeQueues.get(deviceId).addTask(
                        new GattTask(GattTask.Operation.Write, GattTask.Kind.Descriptor,
                                gatt, descriptor));
            }
        }
    }

    @Override
    public void checkReadyWrite(final String deviceId) {

        // Reads the LogDump characteristic directly, outside the queue. The result goes to the
        // read operation built for that type, together with the device's UpdateListener.
        LogDispatcher.verbose(LOG_TAG, "checkReadyWrite(" + deviceId + ")");
        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final BluetoothGattCharacteristic characteristic = gatt.getService(
                CharacteristicType.HA_SERVICE.getUuid()).getCharacteristic(
                LogDumpCharacteristic.CHARACTERISTIC_TYPE.getUuid());

        gatt.readCharacteristic(characteristic);
    }

    @Override
    public void requestWrite(final String deviceId, final int offset, final String select) {

        LogDispatcher.verbose(LOG_TAG, "requestWrite(" + deviceId + ", " + offset + ")");
        // The first byte defaults to 0x44 and is replaced by 0x45 for "rf" or 0x46 for "cf". Bytes
        // 1 and 2 are overwritten below with the address.
        byte[] command = { (byte) 0x44, (byte) 0x00, (byte) 0x10 };

        // select must not be null, and any string other than "rf" or "cf" keeps the default first
        // byte.
        if (select.equals("rf")) {

            command[0] = (byte) 0x45;

        } else if (select.equals("cf")) {

            command[0] = (byte) 0x46;
        }

        // Integer division drops the remainder, so offsets 4 through 7 all give address 1.
        final int addressOffset = (offset / 4);
        // addressOffset / 256 is already integer division, giving the high byte. Offset 4096 gives
        // address 1024, so the bytes are 0x04 and 0x00. Addresses above 65535 lose their upper
        // bits in the byte cast.
        command[1] = (byte) Math.floor(addressOffset / 256);
        command[2] = (byte) (addressOffset % 256);

        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final BluetoothGattCharacteristic characteristic = gatt.getService(
                CharacteristicType.HA_SERVICE.getUuid()).getCharacteristic(
                LogDumpCharacteristic.CHARACTERISTIC_TYPE.getUuid());
        characteristic.setValue(command);
        // Written directly, not queued. The outcome reaches onCharacteristicWrite, which reports a
        // WriteResult to the device's UpdateListener.
        gatt.writeCharacteristic(characteristic);
    }

    @Override
    public boolean writeData(final String deviceId, final int offset, final byte[] data) {

        LogDispatcher.verbose(LOG_TAG, "writeFirmwareChunk(" + deviceId + ", " + offset + ")");
        // Two address bytes, computed as in requestWrite, come before the chunk. Offset 512 with 16
        // data bytes gives an 18-byte value starting 0x00, 0x80.
        byte[] buffer = new byte[data.length + 2];
        final int addressOffset = (offset / 4);
        buffer[0] = (byte) Math.floor(addressOffset / 256);
        buffer[1] = (byte) (addressOffset % 256);
        System.arraycopy(data, 0, buffer, 2, data.length);

        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final BluetoothGattCharacteristic characteristic = gatt.getService(
                CharacteristicType.HA_SERVICE.getUuid()).getCharacteristic(
                LogDumpCharacteristic.CHARACTERISTIC_TYPE.getUuid());
        characteristic.setValue(buffer);

        // Returns whether the platform started the write. Completion arrives in
        // onCharacteristicWrite as a WriteResult.
        return gatt.writeCharacteristic(characteristic);
    }

    @Override
    public void select(final String deviceId) {

        // Performs the same direct LogDump read as checkReadyWrite and does not use select's
        // parameter beyond the device lookup.
        LogDispatcher.verbose(LOG_TAG, "confirmProgress(" + deviceId + ")");
        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final BluetoothGattCharacteristic characteristic = gatt.getService(
                CharacteristicType.HA_SERVICE.getUuid()).getCharacteristic(
                LogDumpCharacteristic.CHARACTERISTIC_TYPE.getUuid());

        gatt.readCharacteristic(characteristic);
    }

    @Override
    public void checkWriteCompleted(final String deviceId) {

        LogDispatcher.verbose(LOG_TAG, "checkWriteCompleted(" + deviceId + ")");
        final BluetoothGatt gatt = gattByAddress.get(deviceId);
        final BluetoothGattCharacteristic characteristic = gatt.getService(
                CharacteristicType.HA_SERVICE.getUuid()).getCharacteristic(
                LogDumpCharacteristic.CHARACTERISTIC_TYPE.getUuid());
        // Blocks the calling thread for 500 ms before the direct LogDump read is issued.
        SystemClock.sleep(500L);
        gatt.readCharacteristic(characteristic);
    }

    @Override
    public void setUpdateListener(final String deviceId, final UpdateListener listener) {

        // One firmware listener per device; a later call for the same address replaces the earlier
        // listener.
        deviceListeners.put(deviceId, listener);
    }

    @Override
    public void removeUpdateListener(final String deviceId) {

        deviceListeners.remove(deviceId);
    }

    @Override
    public void connectDevice(String deviceId) {

    }

    /**
     * Get the device firmware listener associated with a device
     * @param deviceId the address of the device to obtain the listener from
     * @return the listener registered for the device, null otherwise
     */
    public UpdateListener getDeviceListener(final String deviceId) {

        // Used by GattCallback to report LogDump write results; it returns null when no listener
        // is registered.
        return deviceListeners.get(deviceId);
    }

    @Override
    public void closeAll() {

        // Closes every stored GATT through closeGatt, but leaves all map entries, queues and
        // listeners in place.
        for( BluetoothGatt gatt : gattByAddress.values()) {

            closeGatt( gatt);
        }
    }

    /**
     * Chains program reads for the read operations that receive it. Both methods issue direct
     * reads whose results come back through handleCharacteristicRead.
     */
    private class DeviceReader implements StatusListener {

        @Override
        public void onResult(String deviceId) {

            LogDispatcher.verbose(LOG_TAG, "readNextProgram(" + deviceId + ")");
            final BluetoothGatt gatt = gattByAddress.get(deviceId);
            final BluetoothGattCharacteristic characteristic = gatt.getService(
                    CharacteristicType.HA_SERVICE.getUuid()).getCharacteristic(
                    ProgramConfigCharacteristic.CHARACTERISTIC_TYPE.getUuid());
            // Reads the next program config. The result becomes a ProgramConfigRead that is either
            // added to the device's program list or reported as an update.
            gatt.readCharacteristic(characteristic);
        }

        @Override
        public void onError(String deviceId) {

            LogDispatcher.verbose(LOG_TAG, "readDeviceData(" + deviceId + ")");
            final BluetoothGatt gatt = gattByAddress.get(deviceId);
            final BluetoothGattCharacteristic characteristic = gatt.getService(
                    CharacteristicType.HA_SERVICE.getUuid()).getCharacteristic(
                    ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());
            // Reads the program/volume characteristic instead. The device must have a stored GATT
            // with discovered services.
            gatt.readCharacteristic(characteristic);
        }
    }

    /** Callbacks for written and read characteristics */
    public interface CharacteristicCallback {

        /**
         * Called for writes to characteristics other than LogDump. For descriptor writes it is
         * called with both arguments null, so implementations must accept nulls.
         */
        void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /**
         * Called for each successful read, before any read operation runs.
         */
        void onCharacteristicRead2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    /**
     * Handles GATT events coming from the hearing aids
     */
    public class GattCallback extends BluetoothGattCallback {

        private HearingAidsListener commandQueue;
        /**
         * Refers to the same controller as the enclosing instance. The callback reaches some state
         * through owner and some through the outer fields directly.
         */
        private final HaGattController owner;

        public GattCallback(final HaGattController owner, final HearingAidsListener queue) {

            this.owner = owner;
            commandQueue = queue;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // The base callback is skipped for status 133
            if (status != 133) {

                super.onConnectionStateChange(gatt, status, newState);
            }

            // The address is the key into every per-device map, and all branches below use it.
            final String deviceId = gatt.getDevice().getAddress();

            switch (newState) {

                case BluetoothGatt.STATE_CONNECTED:

                    LogDispatcher.verbose(LOG_TAG, "onConnectionStateChange(" + deviceId + "): " + status
                            + " -> CONNECTED");
                    commandQueue.onDeviceConnected(deviceId);
                    // Discovery is scheduled on every connect, including auto-reconnects, and may
                    // wait in pendingAddress while another discovery is in progress.
                    confirmCompatibleDevice(deviceId);
                    break;

                case BluetoothGatt.STATE_DISCONNECTED:

                    LogDispatcher.verbose(LOG_TAG, "onConnectionStateChange(" + deviceId + "): " + status
                            + " -> DISCONNECTED");
                    commandQueue.onDisconnected( deviceId);
                    // The queue goes away with the connection. Methods that call writeQueues.get
                    // without a check need onReadFailed() to run again first.
                    writeQueues.remove( deviceId);
                    // Cleared so that a discovery that never completed on the dropped link does
                    // not block other devices.
                    confirmPending = false;

                    // Issue the pending service discovery request, if any
                    if (pendingAddress != null) {

                        // Get pending request from mailbox
                        String pendingRequest = pendingAddress;
                        pendingAddress = null;
                        confirmCompatibleDevice(pendingRequest);
                    }

                    break;

                case BluetoothGatt.STATE_CONNECTING:

                    LogDispatcher.verbose(LOG_TAG, "onConnectionStateChange(" + deviceId + "): " + status
                            + " -> CONNECTING");
                    break;

                default:

                    LogDispatcher.verbose(LOG_TAG, "onConnectionStateChange(" + deviceId + "): " + status
                            + " -> UNKNOWN_STATE");
                    // Any state other than connected, disconnected or connecting closes the GATT
                    // but leaves its map entry.
                    closeGatt( gatt);
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

            // Runs for every discovery result, including failed ones. The single-discovery slot is
            // released before the status is checked.
            super.onServicesDiscovered(gatt, status);
            LogDispatcher.verbose(LOG_TAG, "onServicesDiscovered()");

            // Cleared before the waiting request is issued. Otherwise confirmCompatibleDevice
            // would only store the address again.
            confirmPending = false;

            // Request the pending service discovery, simultaneously flushing the mailbox
            if (pendingAddress != null) {

                // Get pending request from mailbox
                String pendingRequest = pendingAddress;
                pendingAddress = null;
                confirmCompatibleDevice(pendingRequest);
            }

            // A failed discovery drops the link so the auto-connect GATT reconnects and discovers again
            if (status != BluetoothGatt.GATT_SUCCESS) {

                LogDispatcher.info(LOG_TAG, "onServicesDiscovered() | status: " + describeGattStatus(status));
                // Disconnecting drops the link; the connect call that follows re-arms the
                // auto-connect.
                gatt.disconnect();
                // disconnect() also cancels the background auto-connect, so it is armed again
                gatt.connect();
                return;
            }

            // Communicate with the device only if it offers the hearing aid service
            if (gatt.getService(CharacteristicType.HA_SERVICE.getUuid()) != null) {

                final String deviceId = gatt.getDevice().getAddress();
                // Starts an empty program list for this connection, and reads that arrive after
                // this point append to it.
                programsByDevice.put(deviceId, new ArrayList<DeviceProgram>());
                LogDispatcher.verbose(LOG_TAG, "onServicesDiscovered(" + deviceId + ")");
                commandQueue.onCompatibleDeviceConfirmed( deviceId);
                // The first read goes directly to the GATT, not through the write queue. Its value
                // is handled in handleCharacteristicRead.
                onDataReceived(DorneviaBleRequestFactory.readRequest(deviceId));

            } else {

                // checkForKnownDevices connects every bonded device, so devices without the hearing aid
                // service are closed here.
                closeGatt(gatt);
            }
        }

        private void logCharacteristicChanged( BluetoothGatt gatt, Characteristic characteristic) {

            LogDispatcher.verbose(LOG_TAG, "onCharacteristicChanged() | DeviceId=" + gatt.getDevice().getAddress()
                                        + ", " + characteristic.toString());
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                         final int status) {

            // Delegates all work to the public method, so the same handling can also be invoked
            // outside the platform callback.
            handleCharacteristicRead(gatt, characteristic, status);
        }

        public void handleCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                             final int status) {

            // Failed reads skip the listeners and read operations and report a device reset
            // instead.
            LogDispatcher.debug(LOG_TAG, "onCharacteristicRead() | status: " + describeGattStatus(status) + ", ");
            final String deviceId = gatt.getDevice().getAddress();

            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (owner.callbacks.get(deviceId) != null) {

                    // The device's CharacteristicCallback sees the value first, before the read
                    // operation below runs.
                    owner.callbacks.get(deviceId).onCharacteristicRead2(gatt, characteristic);
                }

                final CharacteristicType characteristicType = CharacteristicType.fromUUID(characteristic.getUuid());
                final UpdateListener updateListener = owner.deviceListeners.get( deviceId);
                final List<DeviceProgram> programs = programsByDevice.get( deviceId);
                // The factory picks an operation from the characteristic type and may return null.
                // The operation gets the device's program list, the listener, the reader and this
                // controller so it can chain further reads.
                final ReadOperation readOperation = CharacteristicReadFactory.createRead(
                        characteristicType, characteristic, commandQueue, deviceId, owner, reader, programs, updateListener);

                if (readOperation instanceof ProgramConfigRead) {

                    final DeviceProgram oldProgram = ((ProgramConfigRead) readOperation).getProgramConfig();
                    LogDispatcher.debug(LOG_TAG, "onCharacteristicRead() | " + oldProgram.toString());

                    // For example, after one createProgram pendingReads is 1. The next
                    // ProgramConfig read is reported through onProgramUpdated, the count drops to
                    // 0, and the early return skips execute. The read after that is added to the
                    // list.
                    if (pendingReads.get() > 0) {

                        commandQueue.onProgramUpdated(deviceId, oldProgram, false);
                        pendingReads.decrementAndGet();
                        return;

                    } else {

                        // The list exists only after a successful discovery for this device, and
                        // each program config read here adds one entry.
                        programs.add(oldProgram);
                    }
                }

                if (readOperation != null) {

                    // Runs for every non-null operation, including ProgramConfigRead once its
                    // program has been listed.
                    readOperation.execute();
                }

            } else {

                LogDispatcher.info(LOG_TAG, "onCharacteristicRead() | bluetoothStatusString = " + describeGattStatus(status));
                // Any non-success status, for any characteristic, is reported as a reset of the
                // device.
                commandQueue.onDeviceReset(deviceId);
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {

            super.onCharacteristicChanged(gatt, characteristic);
            final String deviceId = gatt.getDevice().getAddress();
            // Only program/volume notifications are processed, and notifications from all other
            // characteristics fall to the empty default branch.
            final CharacteristicType characteristicType = CharacteristicType.fromUUID(characteristic.getUuid());

            switch (characteristicType) {

                case PROGVOL_CHARACTERISTIC:

                    ProgramVolumeCharacteristic programVolume = new ProgramVolumeCharacteristic(characteristic);
                    logCharacteristicChanged( gatt, programVolume);
                    // The same parsed data is passed to whichever listener method the status below
                    // selects.
                    DeviceData data = programVolume.toHearingProgram();
                    LogDispatcher.verbose(LOG_TAG, "onCharacteristicChanged() | lastStatus: " + programVolume.getStatusName());

                    // verifyDataRequest tells whether any write queue is waiting for a response
                    boolean verifyDataRequest = false;

                    // The scan covers every device's queue, so a write waiting on one hearing aid
                    // also filters notifications from the other.
                    for (GattTaskQueue queue: writeQueues.values()) {

                        verifyDataRequest |= queue.isWriting();
                    }

                    // The mode value chooses the branch below. Codes without a case reach the
                    // default branch.
                    final int status = programVolume.getMode();
                    // This device's flag is cleared after the scan above but before the check
                    // below, so the notification that ends the wait is still filtered. A queue
                    // must exist for this device; it is removed on disconnect and recreated by
                    // onReadFailed().
                    writeQueues.get(deviceId).setWriting(false);

                    // While a response is awaited, only program status notifications pass
                    if (verifyDataRequest && 16 != status) {

                        // The notification is dropped entirely, including mute and TV pairing
                        // codes, because only mode 16 passes while a write response is awaited.
                        LogDispatcher.debug(LOG_TAG, "onCharacteristicChanged() | Program change callback blocked");
                        return;
                    }

                    final int currentNumberOfWrites = busyCounter.get();
                    // The first byte of the notified value decides whether it is a volume status,
                    // so an empty value fails here.
                    boolean hasVolumeStatus = ProgramVolumeCharacteristic.isVolumeStatus(characteristic.getValue()[0]);
                    // For example, a volume-status notification 0.4 s after applyProgram sees a
                    // counter of 1 and is ignored by every branch that checks this flag.
                    boolean shouldStatusBeIgnored = hasVolumeStatus && currentNumberOfWrites > 0;

                    switch (status) {

                        case 16:

                            if (!shouldStatusBeIgnored) {

                                // A key that DeviceProgram accepts as valid is forwarded as device
                                // data. Any other key is reported as a program change, marked
                                // custom when DeviceProgram says so.
                                int chosenProgram = data.getProgramKey();

                                if (DeviceProgram.isValidProgramKey(chosenProgram)) {

                                    LogDispatcher.info(LOG_TAG, "onCharacteristicChanged() | Bad status code, redirecting signal");
                                    commandQueue.onDeviceDataChanged( deviceId, data);

                                } else {

                                    boolean isCustomProgram = DeviceProgram.isCustomProgramKey(chosenProgram);
                                    commandQueue.onProgramChange(deviceId, data, isCustomProgram);
                                }
                            }

                            break;

                        case 64:

                            // Mute changes are forwarded even inside a busy window, since this
                            // branch does not check the ignore flag.
                            commandQueue.onMutedStateChanged(deviceId, data.getMute());
                            break;

                        case 32:

                            if (!shouldStatusBeIgnored) {

                                // Sound mixer changes are forwarded only outside the busy window.
                                commandQueue.onSoundMixerChange(deviceId, data);
                            }

                            break;

                        case 48:

                            if (!shouldStatusBeIgnored) {

                                // Volume changes are forwarded only outside the busy window.
                                commandQueue.onVolumeChange(deviceId, data);
                            }

                            break;

                        case 255:

                            // This code is logged only and no listener is notified.
                            LogDispatcher.info(LOG_TAG, "onCharacteristicChanged() | BluetoothOff(" + deviceId + ")");
                            break;

                        case 80:

                            if (!shouldStatusBeIgnored) {

                                // Fine-tuning changes are forwarded only outside the busy window.
                                commandQueue.onFinetuningChange(deviceId, data);
                            }

                            break;

                        case 128:

                            LogDispatcher.info(LOG_TAG, "onCharacteristicChanged() | Personal program removed(" + deviceId + ")");
                            // Forwarded as device data regardless of the busy window.
                            commandQueue.onDeviceDataChanged( deviceId, data);
                            break;

                        case 160:

                            LogDispatcher.info(LOG_TAG, "onCharacteristicChanged() | TV Unpaired(" + deviceId + ")");
                            break;

                        case 184:

                            LogDispatcher.info(LOG_TAG, "onCharacteristicChanged() | TV Pairing Initialized from Box(" + deviceId + ")");
                            // The only TV pairing code that notifies a listener, and it does so
                            // regardless of the busy window.
                            commandQueue.onTvPair(deviceId);
                            break;

                        case 176:

                            LogDispatcher.info(LOG_TAG, "onCharacteristicChanged() | TV Pairing(" + deviceId +") initialized from application");
                            break;

                        case 113:

                            // This and the following error codes are only logged, and no listener
                            // hears about them.
                            LogDispatcher.info(LOG_TAG, "onCharacteristicChanged() | Length or parameter error");
                            break;

                        case 1:

                            LogDispatcher.info( LOG_TAG, "onCharacteristicChanged() | I2C timeout");
                            break;

                        case 2:

                            LogDispatcher.info( LOG_TAG, "onCharacteristicChanged() | Parameter error. Wrong size or content");
                            break;

                        case 115:

                            LogDispatcher.info( LOG_TAG, "onCharacteristicChanged() | Stack does not match basedOnProgram");
                            break;

                        case 114:

                            LogDispatcher.info( LOG_TAG, "onCharacteristicChanged() | No room in selected stack");
                            break;

                        case 144:

                            LogDispatcher.info( LOG_TAG, "onCharacteristicChanged() | Read of E2E-Sync value");
                            break;

                        default:

                            // Codes without their own case are forwarded as device data unless the
                            // busy window applies.
                            if (!shouldStatusBeIgnored) {

                                LogDispatcher.verbose(LOG_TAG, "onCharacteristicChanged NOT BLOCKED!");
                                commandQueue.onDeviceDataChanged( deviceId, data);

                            } else {

                                LogDispatcher.verbose(LOG_TAG, "onCharacteristicChanged BLOCKED (" + currentNumberOfWrites);
                            }

                            break;
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic characteristic, final int status) {

            // LogDump writes produce a WriteResult for the firmware listener, and all other writes
            // go to the device's CharacteristicCallback.
            final String deviceId = gatt.getDevice().getAddress();
            final CharacteristicType characteristicType = CharacteristicType.fromUUID(characteristic.getUuid());
            LogDispatcher.debug(LOG_TAG, "onCharacteristicWrite() | status: " + describeGattStatus(status) + ", "
                    + characteristicType);

            if (characteristicType == LogDumpCharacteristic.CHARACTERISTIC_TYPE) {

                final LogDumpCharacteristic logcharacteristic = new LogDumpCharacteristic(characteristic);
                WriteResult result = new WriteResult();

                if (status == BluetoothGatt.GATT_SUCCESS) {

                    result.accepted = true;
                    result.chunkWritten = true;
                    // The offset comes from the dump length read back from the written
                    // characteristic, not from the offset the caller asked for.
                    result.offset = logcharacteristic.getDumpLength();
                    LogDispatcher.debug(LOG_TAG, "onCharacteristicWrite(" + result.offset + ")");

                } else {

                    // On failure only the two flags are set, and offset keeps the value
                    // WriteResult starts with.
                    result.chunkWritten = false;
                    result.accepted = false;
                }

                // listener registered for the device
                final UpdateListener listener = owner.getDeviceListener(gatt.getDevice().getAddress());

                // Without a registered listener the result is dropped.
                if (listener != null) {

                    listener.onSecondaryUpdate(result);
                }

            } else {

                // The write status is not passed on, so the callback is told of failed writes the
                // same way as successful ones.
                if (owner.callbacks.get(deviceId) != null) {

                    owner.callbacks.get(deviceId).onCharacteristicWritten(gatt, characteristic);
                }
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor,
                                      final int status) {

            // Status and descriptor are only logged, and the callback is signalled with null
            // arguments.
            super.onDescriptorWrite(gatt, descriptor, status);
            LogDispatcher.verbose(LOG_TAG, "onDescriptorWrite(" + status + ")");
            final String deviceId = gatt.getDevice().getAddress();

            if (owner.callbacks.get(deviceId) != null) {

                owner.callbacks.get(deviceId).onCharacteristicWritten(null, null);
            }
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {

            super.onReadRemoteRssi(gatt, rssi, status);
            final String deviceId = gatt.getDevice().getAddress();

            // The status is not checked, so the value is forwarded even when the read failed.
            if (rssiListener != null) {
                rssiListener.onValueChanged( deviceId,  rssi);
            }
        }
    }


    // region ----- Private methods

    private final static String LOG_TAG = "c";
    /**
     * Empty parameter list used to look up the no-argument refresh method.
     */
    private final static Class[] NO_PARAMS = new Class[] {};

    /**
     * Turns off local notifications for the program/volume characteristic, then closes the GATT. A
     * null GATT is ignored.
     */
    private static void closeGatt(final BluetoothGatt gatt) {

        if( null == gatt) return;

        try {

            // Null when discovery has not run or the device lacks the hearing aid service, and
            // then only close is done.
            final BluetoothGattService service = gatt.getService( CharacteristicType.HA_SERVICE.getUuid());

            if ( null != service) {

                final BluetoothGattCharacteristic characteristic =
                        service.getCharacteristic( ProgramVolumeCharacteristic.CHARACTERISTIC_TYPE.getUuid());
                gatt.setCharacteristicNotification( characteristic, false);
            }

        } catch (Exception e) {

            // Failures while disabling notifications are logged, and close below still runs.
            LogDispatcher.error(LOG_TAG, "closeGatt()", e);
        }

        gatt.close();
    }

    /**
     * Turns a GATT status code into a readable name for logging. Codes not listed, such as 133,
     * become "UNKNOWN : 133".
     */
    private static String describeGattStatus(int status) {

        String bluetoothStatusString = null;
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                bluetoothStatusString = "GATT_SUCCESS";
                break;
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                bluetoothStatusString = "GATT_READ_NOT_PERMITTED";
                break;
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                bluetoothStatusString = "GATT_WRITE_NOT_PERMITTED";
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                bluetoothStatusString = "GATT_INSUFFICIENT_AUTHENTICATION";
                break;
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                bluetoothStatusString = "GATT_REQUEST_NOT_SUPPORTED";
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                bluetoothStatusString = "GATT_INSUFFICIENT_ENCRYPTION";
                break;
            case BluetoothGatt.GATT_INVALID_OFFSET:
                bluetoothStatusString = "GATT_INVALID_OFFSET";
                break;
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                bluetoothStatusString = "GATT_INVALID_ATTRIBUTE_LENGTH";
                break;
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                bluetoothStatusString = "GATT_CONNECTION_CONGESTED";
                break;
            case BluetoothGatt.GATT_FAILURE:
                bluetoothStatusString = "GATT_FAILURE";
                break;
            default:
                bluetoothStatusString = "UNKNOWN : " + status;
        }
        return bluetoothStatusString;
    }

    //endregion
}
