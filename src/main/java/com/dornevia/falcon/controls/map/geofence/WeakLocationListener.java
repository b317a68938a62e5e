package com.dornevia.falcon.controls.map.geofence;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.i;

import java.lang.ref.WeakReference;

/**
 * Simple listener wrapper(decorator) that holds its delegate through a weak reference
 */
public class WeakLocationListener implements i {

    /**
     * Held weakly so that registering this wrapper does not by itself keep the delegate alive.
     */
    private final WeakReference<i> delegate;

    public WeakLocationListener(@NonNull i weakReference) {
        this.delegate = new WeakReference<>(weakReference);
    }

    @Override
    public void a(Location location) {
        // Once the delegate has been collected, incoming locations are dropped.
        if (delegate.get() == null) return;
        delegate.get().a(location);
    }

}
