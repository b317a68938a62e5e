/*
 * Receives geofence results: the coordinates of a place just set, a place cleared, or an error
 * text.
 */
package com.dornevia.falcon.location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Results of GeofenceManager.addGeofence and removeGeofence.
 */
public interface GeofenceListener {

    void onGeofenceAdded(LatLng latLng);

    void onGeofenceRemoved();

    void onGeofenceError(String error);
}
