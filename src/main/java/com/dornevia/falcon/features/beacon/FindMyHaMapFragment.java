/*
 * Shows stored right and left positions on a Google map and keeps a location-permission snackbar
 * in step with the page's visibility. The child map fragment hands over the ready GoogleMap
 * through setMap, which runs loadMap. loadMap clears the map and picks fixed demo positions or
 * those from storage. It then builds the info-window adapter, draws a circle around one position,
 * adds markers and installs the click and camera listeners. Positions, markers, adapter and
 * connection state are fields shared by these steps and by the listeners, and setConnectionState
 * pushes a new state into the adapter and reloads the map. Nothing is drawn until setMap has
 * supplied a map.
 */
package com.dornevia.falcon.features.beacon;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.snackbar.Snackbar;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.dialogs.MapInfoWindowAdapter;
import com.dornevia.falcon.controls.map.FindMyHaMap;
import com.dornevia.falcon.controls.map.geofence.MapControls;
import com.dornevia.falcon.location.FalconLocationService;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.storage.model.HaLastLocation;
import com.dornevia.falcon.util.DeviceUtil;
import com.dornevia.falcon.util.LocationPermissionSnackbar;
import com.dornevia.falcon.util.PermissionHelper;

import java.util.Date;
import java.util.Objects;

/**
 * @see MapControls
 */
public class FindMyHaMapFragment extends Fragment implements MapControls {

    private static final String TAG = "a";

    private GoogleMap map;
    private Marker rightMarker;
    private Marker leftMarker;
    /**
     * Last positions drawn for each side; loadMap only overwrites them when storage has a value,
     * so a side keeps its previous position when storage later has none.
     */
    private LatLng rightLocation;
    private LatLng leftLocation;
    /**
     * Info-window adapter built by showCommonDialog; stays null until loadMap runs in demo mode or
     * finds at least one stored position.
     */
    private MapInfoWindowAdapter dialog;
    /**
     * Null until setConnectionState is called; drawMarkers adds no markers while it is null.
     */
    private ConnectionState2 connectionState;

    public static FindMyHaMapFragment newInstance() {
        return new FindMyHaMapFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_ha_on_map, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FindMyHaMap) getChildFragmentManager().findFragmentById(R.id.find_ha_map)).setMapControls(this);
        checkLocationPermission();
    }

    /**
     * Coarse location permission and the device's location setting must both be on for the
     * snackbar to be dismissed; if either is off it is offered again, subject to the helper's own
     * checks.
     */
    private void checkLocationPermission() {
        DorneviaApp context = DorneviaApp.getInstance();
        boolean permissionGranted = PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean locationEnabled = DeviceUtil.isLocationEnabled(context);
        if (permissionGranted && locationEnabled) {
            LocationPermissionSnackbar.dismissLocationPermissionSnackbar();
        } else {
            LocationPermissionSnackbar.showLocationPermissionSnackbarIfNeeded(this, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Follows the pager's page changes: becoming the visible page re-checks permission, and
        // leaving it removes the snackbar so it does not linger over the other page.
        if (isVisibleToUser) {
            checkLocationPermission();
        } else {
            LocationPermissionSnackbar.dismissLocationPermissionSnackbar();
        }
    }

    /**
     * Re-checks the location permission when the fragment's visibility changes.
     *
     * @param visible whether fragment become visible to the user or invisible
     */
    @Override
    public void setVisible(boolean visible) {
        checkLocationPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        // Starts the location service on every result, regardless of the request code.
        FalconLocationService.launch(getContext());
        if (4321 == requestCode) {
            // An empty result array, as when the request is cancelled, counts as refused.
            boolean success = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            AnalyticsEvent.locationPermission(success).send();
        } else {
            LogDispatcher.info(TAG, "onRequestPermissionsResult() | unknown permission request: " + requestCode);
        }
    }

    @Override
    public void setClickable(boolean isClickable) {
        LogDispatcher.debug(TAG, "onInternetConnectionChange() | isConnected: " + isClickable);
        if (!isClickable && getView() != null) {
            // -1 is Snackbar's short duration; the message is shown only when the argument is
            // false and the view exists.
            Snackbar.make(getView(), R.string.programs_nogooglemaps, -1).show();
        }
    }

    @Override
    public void setMap(GoogleMap map) {
        LogDispatcher.debug(TAG, "onMapReady() | map: " + map);
        // Keeping the map lets later calls to loadMap and setConnectionState redraw it.
        this.map = map;
        loadMap();
    }

    public void loadMap() {
        if (map == null) {
            return;
        }
        // Removes earlier circles and markers so each reload starts from an empty map instead of
        // stacking shapes.
        map.clear();

        if (DorneviaApp.getInstance().isDemoMode()) {
            // Demo mode puts both sides at the same fixed point and uses a two-of-two state with
            // the current time for both update dates.
            leftLocation = new LatLng(55.840295, 12.314233);
            rightLocation = new LatLng(55.840295, 12.314233);
            showCommonDialog(new Date(), new Date(), ConnectionState2.TwoOfTwo);
        } else {
            HaLastLocation haLastLocation = DorneviaApp.getInstance().getStorage().getLastLocation();
            // Storage is used only when at least one side has a position; otherwise no adapter is
            // built and the position fields keep whatever they held.
            if (haLastLocation != null && (haLastLocation.getRightLocation() != null || haLastLocation.getLeftLocation() != null)) {
                if (haLastLocation.getRightLocation() != null) {
                    rightLocation = new LatLng(haLastLocation.getRightLocation().getLatitude(), haLastLocation.getRightLocation().getLongitude());
                }
                if (haLastLocation.getLeftLocation() != null) {
                    leftLocation = new LatLng(haLastLocation.getLeftLocation().getLatitude(), haLastLocation.getLeftLocation().getLongitude());
                }
                showCommonDialog(haLastLocation.getRightLastDate(), haLastLocation.getLeftLastDate(), connectionState);
            }
        }

        // Circle and camera follow the right side when it is known and fall back to the left; only
        // one circle is drawn even when both sides are known.
        if (rightLocation != null) {
            drawLocation(rightLocation);
            LogDispatcher.debug(TAG, "Last Location found -> lat: " + rightLocation.latitude + " long: " + rightLocation.longitude);
        } else if (leftLocation != null) {
            drawLocation(leftLocation);
            LogDispatcher.debug(TAG, "Last Location found -> lat: " + leftLocation.latitude + " long: " + leftLocation.longitude);
        }

        drawMarkers();

        // Tapping an open info window just closes it.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();
            }
        });

        // After each pan or zoom the adapter is told whether one combined window still fits. Info
        // windows are drawn as static images, so an open one is hidden and shown again to render
        // it with the new setting.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LogDispatcher.debug(TAG, "onCameraIdle() | view region changed");
                if (dialog != null) {
                    dialog.setShowBothSides(isCommonDialogNeeded());
                    if (rightMarker != null && rightMarker.isInfoWindowShown()) {
                        rightMarker.hideInfoWindow();
                        rightMarker.showInfoWindow();
                    }
                    if (leftMarker != null && leftMarker.isInfoWindowShown()) {
                        leftMarker.hideInfoWindow();
                        leftMarker.showInfoWindow();
                    }
                }
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers are matched by id. Returning true consumes the tap, which stops the
                // map's default centring and window opening, so the adapter's side is set before
                // the window is shown here.
                if (rightMarker != null && marker.getId().compareTo(rightMarker.getId()) == 0) {
                    if (dialog != null) {
                        dialog.setShowBothSides(isCommonDialogNeeded());
                        dialog.setSide(Side.RIGHT);
                        rightMarker.showInfoWindow();
                    }
                    return true;
                } else if (leftMarker != null && marker.getId().compareTo(leftMarker.getId()) == 0) {
                    dialog.setShowBothSides(isCommonDialogNeeded());
                    dialog.setSide(Side.LEFT);
                    leftMarker.showInfoWindow();
                    return true;
                }
                // Taps on any other marker fall through to the map's default handling.
                return false;
            }
        });
    }

    private void showCommonDialog(Date rightLastUpdate, Date leftLastUpdate, ConnectionState2 state) {
        // The adapter takes the left date before the right, the reverse of this method's parameter
        // order; it replaces any previous adapter on the map.
        dialog = new MapInfoWindowAdapter(getActivity(), leftLastUpdate, rightLastUpdate, state);
        map.setInfoWindowAdapter(dialog);
    }

    /**
     * Returns true when the two positions are close relative to the visible area: the visible
     * latitude span must exceed ten times their latitude gap, and the longitude span six times
     * their longitude gap. With a view of 0.01 by 0.02 degrees and positions 0.0005 and 0.001
     * degrees apart, 0.01 > 0.005 and 0.02 > 0.006, so one combined window is used. At 0.002
     * degrees latitude apart, 0.01 > 0.02 fails and each side gets its own window. A missing map
     * or either position defaults to true.
     */
    private boolean isCommonDialogNeeded() {
        boolean showCommon = true;
        if (map != null && leftLocation != null && rightLocation != null) {
            VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
            double farToNear = visibleRegion.latLngBounds.northeast.latitude - visibleRegion.latLngBounds.southwest.latitude;
            double horizontalGap = visibleRegion.latLngBounds.northeast.longitude - visibleRegion.latLngBounds.southwest.longitude;
            double distance = Math.abs(rightLocation.latitude - leftLocation.latitude);
            double horizontalDistance = Math.abs(rightLocation.longitude - leftLocation.longitude);
            showCommon = farToNear > distance * 10 && horizontalGap > horizontalDistance * 6;
            LogDispatcher.debug(TAG, "shouldShowCommonDialog() | Show common -> " + showCommon);
        }
        return showCommon;
    }

    private void drawLocation(LatLng coordinate2) {
        // Stroke uses the full colour resource and fill uses its opacity variant; requireNonNull
        // throws if the fragment has no context.
        int fillColor = getResources().getColor(R.color.dornevia_default_color,
                Objects.requireNonNull(getContext()).getTheme());
        int colorWithOpacity = getResources().getColor(R.color.dornevia_default_color_opacity_60,
                getContext().getTheme());
        // Radius is in metres, so the circle marks a 200 m area around the position.
        CircleOptions circleOptions = new CircleOptions()
                .center(coordinate2)
                .radius(200.0)
                .strokeColor(fillColor)
                .fillColor(colorWithOpacity);
        map.addCircle(circleOptions);
        // Moves the camera at once, without animation, to zoom level 17 centred on the position.
        CameraUpdate updateCameraOptions = CameraUpdateFactory.newLatLngZoom(coordinate2, 17f);
        map.moveCamera(updateCameraOptions);
    }

    private void drawMarkers() {
        LogDispatcher.debug(TAG, "Connection State -> " + connectionState);
        // Markers appear only after a connection state has arrived; the loadMap call in
        // setConnectionState is what first adds them.
        if (connectionState != null) {
            if (rightLocation != null) {
                // Hue 0 gives a red right marker and hue 210 an azure left one. The opposite 20
                // degree rotations make markers at one point lean apart instead of covering each
                // other.
                rightMarker = map.addMarker(new MarkerOptions().position(rightLocation).rotation(20f));
                rightMarker.setIcon(BitmapDescriptorFactory.defaultMarker(0.0F));
            }
            if (leftLocation != null) {
                leftMarker = map.addMarker(new MarkerOptions().position(leftLocation).rotation(-20f));
                leftMarker.setIcon(BitmapDescriptorFactory.defaultMarker(210.0F));
            }
        }
    }

    /**
     * Called from FindMyHaFragment.setState. Open info windows are refreshed with the new state,
     * then, once a map exists, loadMap rebuilds markers and adapter so drawMarkers sees the new
     * state.
     */
    public void setConnectionState(ConnectionState2 state) {
        this.connectionState = state;
        if (dialog != null) {
            dialog.setConnectionState(state);
            if (rightMarker != null && rightMarker.isInfoWindowShown()) {
                rightMarker.hideInfoWindow();
                rightMarker.showInfoWindow();
            }
            if (leftMarker != null && leftMarker.isInfoWindowShown()) {
                leftMarker.hideInfoWindow();
                leftMarker.showInfoWindow();
            }
        }

        if (map != null) {
            loadMap();
        }
    }
}
