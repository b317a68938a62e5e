/*
 * Forwards location updates to a LocationListener that it holds only through a weak reference, so
 * the wrapper alone does not keep the delegate reachable.
 */
package com.dornevia.falcon.controls.map.geofence;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationListener;

import java.lang.ref.WeakReference;

/**
 * Simple listener wrapper(decorator) that holds its delegate through a weak reference
 */
public class WeakLocationListener implements LocationListener {

    private final WeakReference<LocationListener> delegate;

    public WeakLocationListener(@NonNull LocationListener weakReference) {
        this.delegate = new WeakReference<>(weakReference);
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationListener listener = delegate.get();
        // Once the delegate has been garbage-collected, get() returns null and each later update
        // is dropped without error.
        if (listener == null) return;
        listener.onLocationChanged(location);
    }

}
