package com.dornevia.falcon.controls.map;

import androidx.annotation.NonNull;

import com.dornevia.falcon.controls.map.geofence.MapControls;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map of the find-my-hearing-aid screen. It hands the ready map to its controls and tells them
 * whether Google Maps can be used at all.
 */
public class FindMyHaMap extends SupportMapFragment implements OnMapReadyCallback {

    private MapControls mapControls;

    public void setMapControls(MapControls mapControls) {
        this.mapControls = mapControls;
        mapControls.setClickable(GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(requireContext()) == ConnectionResult.SUCCESS);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        if (mapControls != null) {
            mapControls.setMap(googleMap);
        }
    }
}
