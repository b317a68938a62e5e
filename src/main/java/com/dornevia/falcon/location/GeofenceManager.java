package com.dornevia.falcon.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties one program to a place. The place is kept in the program's stored preferences; the places
 * of the other programs are the existing geofences a new one must not overlap.
 */
public class GeofenceManager {

    /**
     * Radius in metres of every geofence, the same as the circles drawn on the map.
     */
    private static final float RADIUS = 200f;

    private final HearingAidProgram program;
    private final List<LatLng> geofences = new ArrayList<>();
    private GeofenceListener listener;

    public GeofenceManager(Context context, HearingAidProgram program, List<HearingAidProgram> programs) {
        this.program = program;
        if (programs != null) {
            String ownKey = program != null ? ProgramPreferences.keyFor(program) : null;
            for (HearingAidProgram other : programs) {
                if (ProgramPreferences.keyFor(other).equals(ownKey)) {
                    continue;
                }
                ProgramPreferences preferences = DorneviaApp.getInstance().getStorage().getProgramPreferences(other);
                if (preferences.hasLatLng()) {
                    geofences.add(new LatLng(preferences.getLatitude(), preferences.getLongitude()));
                }
            }
        }
    }

    public void setListener(GeofenceListener listener) {
        this.listener = listener;
    }

    /**
     * @return the places of the other programs
     */
    public List<LatLng> getGeofences() {
        return geofences;
    }

    /**
     * Two circles overlap when their centres are closer than twice the radius.
     */
    public boolean overlapsGeofence(LatLng latLng) {
        float[] distance = new float[1];
        for (LatLng fence : geofences) {
            Location.distanceBetween(latLng.latitude, latLng.longitude, fence.latitude, fence.longitude, distance);
            if (distance[0] < 2 * RADIUS) {
                return true;
            }
        }
        return false;
    }

    public void addGeofence(LatLng latLng) {
        ProgramPreferences preferences = DorneviaApp.getInstance().getStorage().getProgramPreferences(program);
        preferences.setLatitude(latLng.latitude).setLongitude(latLng.longitude);
        DorneviaApp.getInstance().getStorage().saveRecord(preferences);
        listener.onGeofenceAdded(latLng);
    }

    public void removeGeofence() {
        ProgramPreferences preferences = DorneviaApp.getInstance().getStorage().getProgramPreferences(program);
        preferences.setLatitude(null).setLongitude(null);
        DorneviaApp.getInstance().getStorage().saveRecord(preferences);
        listener.onGeofenceRemoved();
    }
}
