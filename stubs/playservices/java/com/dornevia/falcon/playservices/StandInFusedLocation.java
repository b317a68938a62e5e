// Stand-in for the Google Play services host (its fused location provider), not project code.
package com.dornevia.falcon.playservices;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The fused location provider of the Play services app, fed by Android's network location
 * provider (which a Robolectric run sets through ShadowLocationManager).
 */
@Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
public class StandInFusedLocation {

  private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

  private static LocationManager locationManager() {
    return (LocationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.LOCATION_SERVICE);
  }

  @Implementation
  protected Task<Location> getLastLocation() {
    return Tasks.forResult(locationManager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
  }

  @Implementation
  protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback,
      Looper looper) {
    LocationListener listener = location ->
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    listeners.put(callback, listener);
    // Only the network provider feeds updates here, with the request's fastest interval as the
    // minimum time and no minimum distance, and the request's priority is ignored, unlike the real
    // fused provider, which honours it.
    locationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
        request.getFastestInterval(), 0f, listener,
        looper != null ? looper : Looper.getMainLooper());
    return Tasks.forResult(null);
  }

  @Implementation
  protected Task<Void> removeLocationUpdates(LocationCallback callback) {
    LocationListener listener = listeners.remove(callback);
    if (listener != null) {
      locationManager().removeUpdates(listener);
    }
    return Tasks.forResult(null);
  }

  @Resetter
  public static void reset() {
    listeners.clear();
  }
}
