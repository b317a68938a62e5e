/*
 * Wraps the map fragment of the add-location screen. setMapListener tells the listener whether
 * Google Play services are available and requests the map asynchronously; when it arrives,
 * onMapReady stores it, watches for gesture-started camera moves, applies the stored camera-lock
 * and location flags and hands the map to the listener. Setters store their flag first and apply
 * it once the map exists, so they may be called before it is ready. stopEvents detaches the camera
 * listener and drops the map listener.
 */
package com.dornevia.falcon.controls.map;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dornevia.falcon.controls.map.geofence.MapControls;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map of the add-location screen. It follows the user's position until the user moves the map,
 * and keeps the zoom level once the initial zoom is applied (-1 until then).
 */
public class GeoFenceMap extends SupportMapFragment implements OnMapReadyCallback {

    private static final float INITIAL_ZOOM = 16f;

    private MapControls mapListener;
    private GoogleMap googleMap;
    /**
     * Stays -1 until applyInitialZoom sets it; later camera moves do not update it.
     */
    private float zoomLevel = -1;
    /**
     * Set on the first gesture-started camera move and never cleared.
     */
    private boolean userInteracted = false;
    private boolean cameraLocked = false;
    private boolean locationTracking = false;

    public void setMapListener(MapControls mapListener) {
        this.mapListener = mapListener;
        // requireContext throws if the fragment is not attached; the controls are clickable only
        // when isGooglePlayServicesAvailable returns SUCCESS.
        mapListener.setClickable(GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(requireContext()) == ConnectionResult.SUCCESS);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        googleMap = map;
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Moves made in code, such as moveTo and applyInitialZoom, start with a different
                // reason and do not count as user interaction.
                if (reason == REASON_GESTURE) {
                    userInteracted = true;
                }
            }
        });
        // Flags set before the map was ready take effect here.
        applyCameraLock();
        applyLocationTracking();
        if (mapListener != null) {
            mapListener.setMap(map);
        }
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * A locked camera ignores the user's gestures.
     */
    public void setCameraLocked(boolean locked) {
        cameraLocked = locked;
        applyCameraLock();
    }

    /**
     * Shows the user's position on the map; needs the location permission.
     */
    public void setLocationTrackingEnabled(boolean enabled) {
        locationTracking = enabled;
        applyLocationTracking();
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void moveTo(LatLng position) {
        // Before the map is ready the position is dropped, not queued.
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
        }
    }

    public void applyInitialZoom() {
        // The level is stored even without a map, but the zoom reaches the camera only if a map
        // exists at this call.
        zoomLevel = INITIAL_ZOOM;
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }
    }

    public boolean hasUserInteracted() {
        return userInteracted;
    }

    /**
     * Stops reporting map events to the listener.
     */
    public void stopEvents() {
        if (googleMap != null) {
            googleMap.setOnCameraMoveStartedListener(null);
        }
        mapListener = null;
    }

    private void applyCameraLock() {
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(!cameraLocked);
        }
    }

    private void applyLocationTracking() {
        // If neither fine nor coarse location is granted, the flag stays stored but
        // setMyLocationEnabled is not called, so the map keeps its previous setting.
        if (googleMap != null && getContext() != null
                && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            googleMap.setMyLocationEnabled(locationTracking);
        }
    }
}
