package com.dornevia.falcon.controls.map.geofence;

/**
 * Core UI controls interface
 */
public interface MapControls {

    /**
     * Associate map with each control
     * @param map to associate
     */
    void setMap(com.google.android.gms.maps.GoogleMap map);

    /**
     * Toggle visibility of this views
     * @param shown if true views will be visible
     */
    void setVisible(boolean shown);

    /**
     * Set actions ready to press state
     * @param gratted to set actions enabled/disabled states
     */
    void setClickable(boolean gratted);
}
