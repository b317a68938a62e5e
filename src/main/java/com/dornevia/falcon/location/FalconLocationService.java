package com.dornevia.falcon.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.service.DeviceServiceManager;
import com.dornevia.falcon.service.storage.model.HaLastLocation;
import com.dornevia.falcon.util.PermissionHelper;

import java.util.Date;

/**
 * Keeps where and when each hearing aid was last seen. Every location fix is folded into the
 * stored HaLastLocation for the sides connected at that moment, and the find-my-hearing-aid map is
 * told through the "location_saved_in_pref" broadcast.
 */
public class FalconLocationService extends Service {

    private FusedLocationProviderClient locationClient;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            saveLocation(locationResult.getLastLocation());
        }
    };

    /**
     * Starts the service; without location permission there is nothing to record.
     */
    public static void launch(Context context) {
        if (PermissionHelper.hasLocationPermission(context)) {
            context.startService(new Intent(context, FalconLocationService.class));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated launches keep the one running request.
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(60000L)
                    .setFastestInterval(10000L);
            locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        }
        return START_STICKY;
    }

    private void saveLocation(Location location) {
        DeviceServiceManager serviceManager = DorneviaApp.getInstance().getHearingAidService();
        // Until the hearing-aid service is bound no aid can be connected.
        if (!serviceManager.isDeviceConnected()) {
            return;
        }
        // A disconnected state merges to null: the last record is kept as it is.
        HaLastLocation lastLocation = HaLastLocation.merge(serviceManager.getStorage().getLastLocation(),
                location, new Date(), serviceManager.getDeviceConnection().getConnectionType());
        if (lastLocation != null) {
            serviceManager.getStorage().saveLocation(lastLocation);
            // Sends "location_saved_in_pref".
            serviceManager.getDeviceConnection().attachContext(this);
        }
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
