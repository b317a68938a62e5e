/*
 * Picks and builds the DeviceCommands implementation for the hearing-aid service: createDevice
 * checks the build type and BLE support first, then the useBLE argument, and hands the same
 * collaborators to whichever class it constructs, with only HearingAidConnectionManager also
 * receiving a copy of the DeviceSet held in config.
 */
package com.dornevia.falcon.service.hearigaids.ble;

import android.content.Context;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.DeviceManager;
import com.dornevia.falcon.service.hearigaids.DeviceSet;
import com.dornevia.falcon.service.hearigaids.api.DataModel;
import com.dornevia.falcon.service.hearigaids.notification.DeviceEventListener;
import com.dornevia.falcon.service.hearigaids.state.store.ProgramRepository;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;
import com.dornevia.falcon.service.storage.ServiceStorage;

public class ConnectionFactory {
    private static final String TAG = "f";
    /**
     * Starts as a new DeviceSet, so createDevice works even if setConfig is never called.
     */
    private DeviceSet config = new DeviceSet();

    /**
     * Only later createDevice calls see the new set, since each call copies config at that moment.
     */
    public void setConfig(DeviceSet config) {
        this.config = config;
    }

    public DeviceCommands createDevice(Context context, DataModel dataModel, DeviceManager deviceManager, DeviceEventListener listener, ProgramRepository programRepository, ServiceStorage serviceStorage, boolean useBLE) {
        DeviceCommands deviceCommands;
        // Debug builds and phones without BLE both get HearingAidConnectionManager whatever useBLE
        // says; useBLE decides only on a BLE-capable release build.
        if (DeviceUtils.isDebugBuild()) {
            LogDispatcher.debug(TAG, "bind() | Emulator detected - forcing demo mode");
            deviceCommands = new HearingAidConnectionManager(context, dataModel, deviceManager, listener, programRepository, config.copyDevices(), serviceStorage);
        } else if (!DeviceUtils.hasBluetoothLe(context)) {
            LogDispatcher.debug(TAG, "bind() | Device doesn't have BLE - forcing demo mode");
            deviceCommands = new HearingAidConnectionManager(context, dataModel, deviceManager, listener, programRepository, config.copyDevices(), serviceStorage);
        } else {
            // useBLE true yields HearingAidConnectionManager, false yields HaGattController, which
            // takes no device set.
            deviceCommands = useBLE ? new HearingAidConnectionManager(context, dataModel, deviceManager, listener, programRepository, config.copyDevices(), serviceStorage) :
                    new HaGattController(context, dataModel, deviceManager, listener, programRepository, serviceStorage);
        }
        return deviceCommands;
    }
}
