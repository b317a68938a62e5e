/*
 * Holds the app's device services. The box service and the storage are created immediately, while
 * HaDeviceService is bound asynchronously and can only be used once its binder connects. On
 * connect, the service receives the demo settings and storage, a client wrapper becomes the device
 * connection, and every registered ServiceLifecycle gets onStart; on disconnect, each gets onStop.
 * Instances are built through Builder, which fills in defaults.
 */
package com.dornevia.falcon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dornevia.falcon.service.hearigaids.DeviceSet;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.ServiceBinder;
import com.dornevia.falcon.service.hearigaids.ServiceLifecycle;
import com.dornevia.falcon.service.hearigaids.client.HaDeviceServiceClient;
import com.dornevia.falcon.service.storage.DataStorage;
import com.dornevia.falcon.service.storage.ServiceStorage;
import com.dornevia.falcon.service.ts3box.Ts3BoxDeviceService;

import java.util.ArrayList;
import java.util.List;

/**
 * Context object containing services
 */
public class DeviceServiceManager {

    private HearingAidListeners deviceConnection;
    private HaDeviceService haDeviceService;
    private Ts3BoxDeviceService boxDeviceService;
    private DeviceSet hearingAidListener;
    private List<ServiceLifecycle> listeners = new ArrayList<>();
    private Context context;
    private ServiceStorage storage;

    private DeviceServiceManager(Builder builder) {
        context = builder.context;
        boxDeviceService = new Ts3BoxDeviceService(context);
        hearingAidListener = builder.hearingAidListener;
        storage = new ServiceStorage(builder.storage);
        // Migration runs before binding, so the storage handed to the service on connect is
        // already migrated.
        storage.migrate();
        // HaDeviceService
        ServiceBinder.bindService(
                context,
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder service) {
                        // A binder of any other type is ignored, leaving the service fields null
                        // and the listeners not notified.
                        if (service instanceof HaDeviceService.LocalBinder) {
                            haDeviceService = ((HaDeviceService.LocalBinder) service).getService();
                            haDeviceService.setDemoSettings(hearingAidListener);
                            haDeviceService.setDeviceStorage(storage);
                            deviceConnection = new HaDeviceServiceClient(context, service);
                            // Listeners are notified only after haDeviceService and
                            // deviceConnection are set, so their onStart can use both getters.
                            notifyConnected();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName arg0) {
                        if (deviceConnection != null) {
                            // deviceConnection is null if the binder never matched LocalBinder;
                            // listeners get onStop regardless.
                            deviceConnection.disconnect();
                        }
                        notifyDisconnected();
                    }
                },
                HaDeviceService.class);
    }

    /**
     * @return null if service not connected
     */
    public HearingAidListeners getDeviceConnection() {
        return deviceConnection;
    }

    public boolean isDeviceConnected() {
        // Becomes true once the HaDeviceService binder has connected.
        return haDeviceService != null;
    }
    /**
     * @return DeviceService
     * @throws IllegalAccessError if the service is not yet connected
     */
    public HaDeviceService getHaDeviceService() {
        // IllegalAccessError is an Error, not an Exception, so ordinary catch (Exception) blocks
        // do not intercept it.
        if (haDeviceService == null) {
            throw new IllegalAccessError(
                    "HaDeviceService needs to be connected before you can use DeviceService");
        }
        return haDeviceService;
    }

    public Ts3BoxDeviceService getBoxDeviceService() {

        if (boxDeviceService == null) {
            throw new IllegalAccessError(
                    "Ts3BoxDeviceService not initialized");
        }
        return boxDeviceService;
    }

    public void addListener(ServiceLifecycle listener) {
        // Duplicates are not stored, but onStart below still fires for a listener that was already
        // registered.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A listener added after the service connected would otherwise miss the connect
        // notification, so it is started immediately.
        if (haDeviceService != null) {
            listener.onStart();
        }
    }

    public void removeListener(ServiceLifecycle listener) {
        listeners.remove(listener);
    }

    private void notifyConnected() {
        for (ServiceLifecycle listener : listeners) {
            listener.onStart();
        }
    }

    private void notifyDisconnected() {
        for (ServiceLifecycle listener : listeners) {
            listener.onStop();
        }
    }

    public ServiceStorage getStorage() {
        return storage;
    }

    public static class Builder {
        private DeviceSet hearingAidListener;
        private DataStorage storage;
        private Context context;

        public Builder(Context context) {
            // Keeps the application context, which outlives any activity that created the builder,
            // because the manager holds it for the service binding.
            this.context = context.getApplicationContext();
        }

        public Builder withHearingAidListener(DeviceSet hearingAidListener) {
            this.hearingAidListener = hearingAidListener;
            return this;
        }

        public Builder withStorage(DataStorage storage) {
            this.storage = storage;
            return this;
        }

        public DeviceServiceManager build() {
            // Missing settings and storage get defaults here, so the constructor can rely on both
            // being non-null.
            if (hearingAidListener == null) {
                hearingAidListener = new DeviceSet();
            }
            if (storage == null) {
                storage = new DataStorage(context);
            }
            return new DeviceServiceManager(this);
        }
    }
}
