/*
 * Connects to a TS3 box over Bluetooth and runs a firmware upgrade through its GATT
 * characteristics. connect() starts classic discovery through DeviceFinder. A discovered device
 * gets an LE GATT connection with the shared callback. That connection leads to service discovery,
 * then one-at-a-time reads of Device Information characteristics, then descriptor reads, then
 * timed notification subscriptions that finally start the FirmwareUpdater. The updater's requests
 * come back through sendRequest, which slices each request into GATT writes. Response
 * notifications are collected in onResponseRead until the last slice arrives. The gatt, device,
 * the work queues and the main-thread handler are state shared by all these steps, so disconnect()
 * has to cancel pending posts before closing the link.
 */
package com.dornevia.falcon.service.ts3box.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.dornevia.android.util.log.LogDispatcher
import com.dornevia.falcon.service.ts3box.AppInfo
import com.dornevia.falcon.service.ts3box.Ts3BoxDeviceHandler
import com.dornevia.falcon.service.ts3box.Ts3BoxPrefsHelper
import com.dornevia.falcon.service.bytestream.FirmwareUpdateListener
import com.dornevia.falcon.service.bytestream.FirmwareUpgradeProtocol
import com.dornevia.falcon.service.bytestream.FirmwareUpdater
import com.dornevia.falcon.service.lincoln.Datagram
import com.dornevia.falcon.service.lincoln.LincolnImpl
import com.dornevia.falcon.service.lincoln.Slice
import com.dornevia.falcon.service.ts3box.scanner.Ts3BoxScanType
import com.dornevia.falcon.service.ts3box.scanner.Ts3ScanListeners
import com.dornevia.falcon.service.ts3box.scanner.Ts3Scanner
import com.dornevia.falcon.service.hearigaids.ble.HaGattController
import com.dornevia.falcon.service.util.ByteConverter
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

open class Ts3BoxBleDeviceHandlerImpl(
    private val context: Context,
    private var deviceHandler: Ts3BoxDeviceHandler? = null
) : Ts3BoxBleDeviceHandler, FirmwareUpgradeProtocol, Ts3ScanListeners {

    companion object {
        private val LOG_TAG = Ts3BoxBleDeviceHandlerImpl::class.simpleName
    }

    /**
     * Must be assigned before a device is discovered, because onTs3DeviceDiscovered stamps it with
     * the device address and passes it to connectGatt; an unassigned value throws
     * UninitializedPropertyAccessException there.
     */
    lateinit var callback: Ts3BoxGattCallback

    override fun getDeviceHandler(): Ts3BoxDeviceHandler? = deviceHandler

    /**
     * Set only in onTs3DeviceDiscovered together with gatt. connect() checks isInitialized, but
     * onDeviceConnected and the delayed subscriptions read it directly.
     */
    lateinit var device: BluetoothDevice
    private var gatt: BluetoothGatt? = null
    private var datagram: Datagram? = null
    private var currentSlice: Slice? = null
    /**
     * Gets this handler wrapped in a FirmwareUpdateListener and the same deviceHandler.
     * setNotifications starts its upgrade, and onResponseRead hands it each fully assembled
     * response datagram.
     */
    var firmwareUpdater: FirmwareUpdater =
        FirmwareUpdater(
            context,
            FirmwareUpdateListener(this),
            deviceHandler
        )

    /**
     * Maps a characteristic UUID to its service UUID and is filled only for Device Information
     * characteristics. The list below queues every characteristic UUID, and readNextCharacteristic
     * reads only the queued entries that have a mapping.
     */
    private var allServices: HashMap<String, String> = hashMapOf()
    private var allCharacteristic: ArrayList<String> = arrayListOf()

    private var deviceFinder = DeviceFinder(this)
    private var bluetoothManager: BluetoothManager? =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    /**
     * Queue consumed from the front by readNextDescriptor, one descriptor per call.
     */
    private var allDescriptors: ArrayList<BluetoothGattDescriptor> = arrayListOf()
    /**
     * Runs the subscription and upgrade-start timers on the main thread. disconnect() and
     * onDeviceDisconnected remove every pending post from it, so no timer fires against a lost or
     * closed link.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Tracks whether deviceFinder is registered, so that disconnect() only unregisters it when
     * needed. Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private var receiverRegistered = false

    override fun connect() {
        LogDispatcher.debug(LOG_TAG, "connect() | Starting connection to TV Box Device")

        // Counts as connected only when a device was discovered earlier and the GATT profile
        // reports it connected. In that case the method does nothing; otherwise it starts a fresh
        // discovery.
        val connected = (this::device.isInitialized && bluetoothManager != null) && (bluetoothManager!!.getConnectionState(
            device,
            BluetoothProfile.GATT
        ) == BluetoothProfile.STATE_CONNECTED
            )

        if (!connected) {
            val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
            // The receiver is registered before discovery starts so that ACTION_FOUND broadcasts
            // reach it. onTs3DeviceDiscovered unregisters it again.
            context.registerReceiver(deviceFinder, filter)
            receiverRegistered = true
            bluetoothManager?.adapter?.startDiscovery()
        }
    }

    /**
     * Holds response slices in arrival order until the last one arrives; sendRequest empties it
     * for each new request.
     */
    private var readSlices = arrayListOf<Slice>()
    /**
     * Gets the adapter's LE scanner, which is null when there is no adapter. Scan results come
     * back through the Ts3ScanListeners methods of this class.
     */
    private var scanner = Ts3Scanner(
        bluetoothManager?.adapter?.bluetoothLeScanner,
        this
    )

    private var ts3BoxPrefsHelper = Ts3BoxPrefsHelper(context)

    override fun scanForDevice(streamingId: ByteArray, scanType: Ts3BoxScanType) {
        LogDispatcher.debug(LOG_TAG, "scanForDevice ($streamingId)")
        scanner.startScan(streamingId, scanType)
    }

    override fun stopScanning() {
        LogDispatcher.debug(LOG_TAG, "stopScanning()")
        scanner.stop()
    }

    override fun onSoftwareVersionRead(streamingId: ByteArray, value: ByteArray) {
        LogDispatcher.debug(
            LOG_TAG,
            "onSoftwareVersionRead(${streamingId.contentToString()}), ${value.contentToString()}"
        )
        stopScanning()
        // Stores the version as contentToString text keyed by streaming id; bytes {1, 2, 3} are
        // saved as "[1, 2, 3]".
        ts3BoxPrefsHelper.setFwVersionByDevice(value.contentToString(), streamingId)
        deviceHandler?.onSoftwareVersionRead(streamingId, value)
    }

    override fun onTs3DeviceConnectible() {
        deviceHandler?.disconnect()
        stopScanning()
    }

    override fun onTs3DeviceInstallComplete(streamingId: ByteArray, value: ByteArray) {
        deviceHandler?.onResponseRead(value)
        stopScanning()
        // When the reported version differs from the app's firmware version, the alert flag is
        // cleared so the alert can be shown again for this streaming id.
        if (!ByteConverter.isEqual(value, AppInfo.getFirmwareVersion())) {
            ts3BoxPrefsHelper.setAlertShown(false, streamingId)
        }
    }

    override fun onTs3DeviceDiscovered(
        name: String,
        device: BluetoothDevice
    ) {
        LogDispatcher.debug(LOG_TAG, "onDeviceDiscovered($name, ${device.address})")
        context.unregisterReceiver(deviceFinder)
        receiverRegistered = false

        this.device = device
        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces LE on a
        // device found by classic discovery. The callback carries the address that
        // onDeviceConnected later compares against.
        gatt =
            this.device.connectGatt(
                context,
                false, callback.apply { setDeviceId(device.address) },
                BluetoothDevice.TRANSPORT_LE
            )

        HaGattController.refreshGattCache(gatt)
    }

    override fun onTs3DeviceNotFound() {
        LogDispatcher.debug(LOG_TAG, "onTs3DeviceNotFound")
        stopScanning()
        disconnect()
    }

    /**
     * Pending timers are cancelled first so that no queued subscription or upgrade start runs
     * after the close. The gatt field still holds the closed object afterwards.
     */
    override fun disconnect() {
        handler.removeCallbacksAndMessages(null)
        if (receiverRegistered) {
            context.unregisterReceiver(deviceFinder)
            receiverRegistered = false
        }
        gatt?.let { disconnectGatt(it) }
    }

    /**
     * Disconnects and then closes, so the link is dropped before the client's GATT resources are
     * released; both calls are skipped for null.
     */
    @VisibleForTesting
    fun disconnectGatt(gatt: BluetoothGatt?) {
        gatt?.disconnect()
        gatt?.close()
    }

    override fun onDeviceConnected(deviceId: String) {
        LogDispatcher.debug(LOG_TAG, "onDeviceConnected() | $deviceId")
        if (gatt != null) {
            // Events for any other address are ignored, so only the device this handler connected
            // to gets service discovery.
            if (device.address == deviceId) {
                gatt!!.discoverServices()
            }
        }
    }

    /**
     * Issues at most one read per call, because Android runs one GATT operation at a time; each
     * later call takes the next queued descriptor. It does nothing on an empty queue or a null
     * gatt.
     */
    override fun readNextDescriptor() {
        if (gatt != null && allDescriptors.size > 0) {
            val descriptor = allDescriptors.removeAt(0)
            LogDispatcher.debug(LOG_TAG, "readNextDescriptor() | ${descriptor.uuid}")
            gatt?.readDescriptor(descriptor)
        }
    }

    fun readCharacteristic(
        gatt: BluetoothGatt,
        serviceString: String, characteristicString: String
    ) {
        gatt.readCharacteristic(getCharacteristic(gatt, serviceString, characteristicString))
    }

    override fun onServiceDiscovered(gatt: BluetoothGatt) {
        val device = gatt.device
        LogDispatcher.debug(LOG_TAG, "onServiceDiscovered() | deviceId: ${device.address}")
        readAllCharacteristics()
    }

    fun readAllCharacteristics() {
        // Both collections are rebuilt from scratch on each discovery. For example, a Device
        // Information service with 3 characteristics plus another service with 6 gives 9 queued
        // UUIDs but only 3 mapped ones, so only 3 reads are issued.
        allCharacteristic = arrayListOf()
        allServices = hashMapOf()
        gatt?.let { g ->
            g.services.filter {
                it.characteristics.size > 0
            }.forEach {
                it.characteristics.forEach { characteristic ->
                    val characteristicString = characteristic.uuid.toString()
                    // Only characteristics of the Device Information service are mapped for reading
                    if (it.uuid.toString() == "0000180a-0000-1000-8000-00805f9b34fb") {
                        allServices[characteristicString] = it.uuid.toString()
                    }
                }
                it.characteristics.forEach { characteristic ->
                    allCharacteristic.add(characteristic.uuid.toString())
                }
            }
        }
        readNextCharacteristic()
    }

    /**
     * Reads the head of the queue if it is mapped and then returns; the next call continues after
     * that read. An unmapped head is dropped and the method recurses, so one call can skip a long
     * run of entries. An empty queue moves on to the descriptors. A null gatt stops everything.
     */
    override fun readNextCharacteristic() {
        gatt?.let {
            if (allCharacteristic.size > 0) {
                val characteristicString = allCharacteristic[0]
                if (allServices[characteristicString] != null) {
                    allServices[characteristicString]?.let { serviceString ->
                        readCharacteristic(it, serviceString, characteristicString)
                        allCharacteristic.removeAt(0)
                    }
                } else {
                    allCharacteristic.removeAt(0)
                    readNextCharacteristic()
                }
            } else {
                readAllDescriptors()
            }
        }
    }

    /**
     * Queues the descriptors of six characteristics of the custom service, in this order, then
     * starts reading the first one. setNotifications is scheduled even when gatt is null.
     */
    private fun readAllDescriptors() {
        gatt?.let { g ->
            allDescriptors.addAll(
                getCharacteristic(
                    g,
                    "f531ad29-94e5-49c5-9743-21c2ceb861e0",
                    "0edb7081-9226-407d-8d94-171d14ee0a13"
                ).descriptors
            )
            allDescriptors.addAll(
                getCharacteristic(
                    g,
                    "f531ad29-94e5-49c5-9743-21c2ceb861e0",
                    "30d5c10f-fb42-42ef-a70f-023610d69741"
                ).descriptors
            )
            allDescriptors.addAll(
                getCharacteristic(
                    g,
                    "f531ad29-94e5-49c5-9743-21c2ceb861e0",
                    "b429d40a-a161-4b9e-88e1-0d2fafe41d69"
                ).descriptors
            )
            allDescriptors.addAll(
                getCharacteristic(
                    g,
                    "f531ad29-94e5-49c5-9743-21c2ceb861e0",
                    "c31a1316-e5b1-4421-b503-68480a644a54"
                ).descriptors
            )
            allDescriptors.addAll(
                getCharacteristic(
                    g,
                    "f531ad29-94e5-49c5-9743-21c2ceb861e0",
                    "21972a04-71eb-4cd0-b6b0-4ac7aa347747"
                ).descriptors
            )
            allDescriptors.addAll(
                getCharacteristic(
                    g,
                    "f531ad29-94e5-49c5-9743-21c2ceb861e0",
                    "27bc80be-c405-45cc-a703-f32fbd9d8c9a"
                ).descriptors
            )
            readNextDescriptor()
        }
        setNotifications()
    }

    // Subscriptions are spaced out in time, then the firmware upgrade is started
    private fun setNotifications() {
        // With these delays the three subscriptions run at 1500, 2000 and 2500 ms, and the upgrade
        // starts at 3000 ms. The gaps keep each descriptor write away from the previous GATT
        // operation, since Android rejects a write while another operation is outstanding.
        handler.postDelayed({
            subscribeToCharacteristic(
                device.address,
                "f531ad29-94e5-49c5-9743-21c2ceb861e0",
                "27bc80be-c405-45cc-a703-f32fbd9d8c9a"
            )
            handler.postDelayed({
                subscribeToCharacteristic(
                    device.address,
                    "f531ad29-94e5-49c5-9743-21c2ceb861e0",
                    "21972a04-71eb-4cd0-b6b0-4ac7aa347747"
                )
                handler.postDelayed({
                    subscribeToCharacteristic(
                        device.address,
                        "f531ad29-94e5-49c5-9743-21c2ceb861e0",
                        "c31a1316-e5b1-4421-b503-68480a644a54"
                    )
                    handler.postDelayed({
                        firmwareUpdater.startUpgrade()
                        deviceHandler?.connect2()
                    }, 500)
                }, 500)
            }, 500)
        }, 1500)
    }

    override fun onDeviceDisconnected(deviceId: String) {
        LogDispatcher.debug(LOG_TAG, "onDeviceDisconnected() | deviceId: $deviceId")
        // Dropping pending posts stops the subscription and upgrade timers from touching a link
        // that no longer exists.
        handler.removeCallbacksAndMessages(null)
        deviceHandler?.onDeviceDisconnected(deviceId)
    }

    override fun onNotSuccessfulRead(deviceId: String) {
        LogDispatcher.debug(LOG_TAG, "onNotSuccessfulRead() | deviceId: $deviceId")
    }

    override fun onNotSuccessfulWrite(deviceId: String) {
        LogDispatcher.debug(LOG_TAG, "onNotSuccessfulWrite() | deviceId: $deviceId")
    }

    override fun onNotSupportedCharacteristicRead(deviceId: String) {
        LogDispatcher.debug(LOG_TAG, "onNotSupportedCharacteristicRead() | deviceId: $deviceId")
    }

    override fun onNotSupportedCharacteristicWrite(deviceId: String) {
        LogDispatcher.debug(LOG_TAG, "onNotSupportedCharacteristicWrite() | deviceId: $deviceId")
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a malformed string, so both UUID
     * arguments must be well-formed.
     */
    private fun getCharacteristic(
        gatt: BluetoothGatt,
        serviceUUID: String,
        characteristicUUID: String
    ): BluetoothGattCharacteristic {
        val serviceUUIDObj = UUID.fromString(serviceUUID)
        val characteristicUUIDObj = UUID.fromString(characteristicUUID)

        return gatt.getService(serviceUUIDObj).getCharacteristic(characteristicUUIDObj)
    }

    /**
     * Discards any partly written slice and earlier response slices, builds a new datagram and
     * writes its first item. The remaining items go out on later writeNextUpgradeItem calls.
     */
    override fun sendRequest(requestId: Int, byteArray: ByteArray) {
        currentSlice = null
        readSlices = arrayListOf()
        datagram =
            LincolnImpl().generateDatagram(requestId, byteArray)

        logRequest(requestId)
        writeNextUpgradeItem()
    }

    /**
     * Only logs. Request ids not listed here produce no log line.
     */
    private fun logRequest(requestId: Int) {
        when (requestId) {
            3584 -> {
                LogDispatcher.debug(
                    LOG_TAG,
                    "sendRequest: PROTOCOL_SYS_FWU_INFO_REQ"
                )
            }
            3588 -> {
                LogDispatcher.debug(
                    LOG_TAG,
                    "sendRequest: PROTOCOL_SYS_FWU_STATUS_REQ"
                )
            }
            3592 -> {
                LogDispatcher.debug(
                    LOG_TAG,
                    "sendRequest: PROTOCOL_SYS_FWU_FLASH_INFO_REQ"
                )
            }
            3596 -> {
                LogDispatcher.debug(
                    LOG_TAG,
                    "sendRequest: PROTOCOL_SYS_FWU_SECTOR_INFO_REQ"
                )
            }
            3600 -> {
                LogDispatcher.debug(
                    LOG_TAG,
                    "sendRequest: PROTOCOL_SYS_FWU_ERASE_SECTOR_REQ"
                )
            }
            3604 -> {
                LogDispatcher.debug(
                    LOG_TAG,
                    "sendRequest: PROTOCOL_SYS_FWU_WRITE_PAGE_REQ"
                )
            }
            3608 -> {
                LogDispatcher.debug(
                    LOG_TAG,
                    "sendRequest: PROTOCOL_SYS_FWU_VERIFY_REQ"
                )
            }
            3612 -> {
                LogDispatcher.debug(
                    LOG_TAG,
                    "sendRequest: PROTOCOL_SYS_FWU_UPGRADE_REQ"
                )
            }
        }
    }

    override fun writeNextUpgradeItem() {
        LogDispatcher.debug(LOG_TAG, "writeNextUpgradeItem")
        // Takes the next slice when none is active or the active one is used up. If the datagram
        // has no slices left, nothing is written.
        if (currentSlice == null || currentSlice?.bleGatt?.size == 0) {
            datagram?.let {
                if (it.slices.isNotEmpty()) {
                    currentSlice = it.slices.removeAt(0)
                }
            }
        }

        // Items of a slice are written from the last one to the first
        if ((currentSlice != null) && (currentSlice?.bleGatt?.size!! > 0)) {
            // For a slice with 3 items, successive calls write index 2, then 1, then 0. Each index
            // also selects the target characteristic in writeSliceBleGatt.
            val idx = currentSlice?.bleGatt?.size!! - 1
            val item = currentSlice!!.bleGatt[idx]
            currentSlice?.bleGatt?.removeAt(idx)
            writeSliceBleGatt(item, idx)
        }
    }

    /**
     * Enables the notification locally first; the configuration descriptor is written only if that
     * succeeds and the descriptor exists. deviceId is used only for logging.
     */
    private fun subscribeToCharacteristic(
        deviceId: String,
        serviceUUID: String,
        characteristicUUID: String
    ) {
        LogDispatcher.debug(
            LOG_TAG,
            "setCharacteristicNotification($deviceId, $characteristicUUID)"
        )
        gatt?.let { g ->
            val characteristic =
                getCharacteristic(g, serviceUUID, characteristicUUID)

            if (g.setCharacteristicNotification(characteristic, true)) {
                // Client Characteristic Configuration descriptor
                characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
                    ?.apply {
                        value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        g.writeDescriptor(this)
                    }
            }
        }
    }

    /**
     * The item index selects the characteristic UUID. When no UUID exists for that index, the item
     * is dropped without a write.
     */
    private fun writeSliceBleGatt(bleGatt: ByteArray, index: Int) {
        gatt?.let { g ->
            val uuid = Ts3BoxBleDeviceHandler.companion.getWriteSliceCharacteristic(index)
            if (uuid != null) {
                val characteristic =
                    getCharacteristic(g, "f531ad29-94e5-49c5-9743-21c2ceb861e0", uuid)

                characteristic.value = bleGatt
                // With no-response writes the peer sends no acknowledgement, so the boolean
                // returned by writeCharacteristic is the only result, and it is only logged.
                characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                val writeCharacteristic = g.writeCharacteristic(characteristic)

                LogDispatcher.debug(LOG_TAG, "writeSliceBleGatt() | $writeCharacteristic")
            }
        }
    }

    override fun sendExitFwUpgradeBleModeCommand() {
        firmwareUpdater.exitFwUpgradeBleMode()
    }

    override fun onResponseRead(data: ByteArray) {
        // Each notification is parsed into one slice. For example, if three notifications arrive
        // and only the third has isLast set, the updater gets one datagram made of those three
        // slices.
        val slice = LincolnImpl().generateSlice(
            data
        )
        readSlices.add(slice)

        LogDispatcher.debug(
            LOG_TAG,
            "onResponseRead() | ${data.contentToString()} | slice.isLast: ${slice.isLast}"
        )

        if (slice.isLast) {
            // readSlices is not cleared here, so it is emptied only by the next sendRequest.
            val datagram = Datagram(
                readSlices
            )
            firmwareUpdater.readNextProtocol(datagram)
        }
    }
}
