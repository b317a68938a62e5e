/*
 * Drives the screen where the user places a geofence for one hearing aid program on a map, or
 * removes the fence already stored for it. onShow reads the program from the host intent, loads
 * its stored preferences and calls setupMap, which creates the GeofenceManager, starts the Play
 * services client, sets the toolbar button and registers for map callbacks. Location fixes flow
 * from the fused provider's locationCallback through the weak forwarder to handleLocation, which
 * moves the selection and its circle. setMap handles the first view and draws the existing fences.
 * The toolbar button adds or removes a fence, and onHide stops the location sources, map events
 * and program callback started while shown.
 */
package com.dornevia.falcon.features.b;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Circle;
import com.google.android.material.snackbar.Snackbar;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.dialogs.LocationUnavailableDialog;
import com.dornevia.falcon.controls.map.GeoFenceMap;
import com.dornevia.falcon.controls.map.geofence.GeofenceCircles;
import com.dornevia.falcon.controls.map.geofence.MapControls;
import com.dornevia.falcon.controls.map.geofence.WeakLocationListener;
import com.dornevia.falcon.features.FeaturesScreen;
import com.dornevia.falcon.location.GeofenceListener;
import com.dornevia.falcon.location.GeofenceManager;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import com.dornevia.falcon.util.DeviceUtil;
import com.dornevia.falcon.util.LocationPermissionSnackbar;
import com.dornevia.falcon.util.PermissionHelper;
import com.dornevia.widexui.help.HelpItem;

import java.util.ArrayList;
import java.util.List;

public class AddLocationViewModel extends BaseViewModel implements View.OnClickListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MapControls, GeofenceListener {

  private static final String TAG = "b";

  /**
   * Any property change on the host's selected program finishes the host; it is added in onShow
   * and removed in onHide.
   */
  private final Observable.OnPropertyChangedCallback propertyCallback = new
      Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
          host.finish();
        }
      };
  private LocationCallback locationCallback;
  private HearingAidProgram program;
  private ProgramPreferences fenceStore;
  private GeoFenceMap map;
  private GoogleApiClient apiClient;
  /**
   * setupEditButton sets this to true when no fence is stored for the program and to false when
   * one is, which decides what drawFences draws.
   */
  private boolean creatingFence = true;
  private GeofenceManager locationTracker;
  /**
   * Point a new fence would be placed at; it is set from location fixes, the last known network
   * location or the map's my-location, and stays null until one of them arrives.
   */
  private LatLng selectedLatLng;
  private WeakLocationListener locationForwarder;
  private com.google.android.gms.location.LocationListener locationListener;
  /**
   * Only the most recently placed selection circle, kept so refreshMarker can remove it before
   * drawing the next one.
   */
  private Circle fenceMarker;
  private TextView editButton;
  private ImageView helpImage;
  private final FeaturesScreen host;
  private FusedLocationProviderClient fusedClient;
  private LocationRequest locationRequest;
  /**
   * Network provider listener registered by handleFirstMapLoad when no position is known yet;
   * removeNetworkListener unregisters it and clears this field.
   */
  private LocationListener networkListener;

  private AddLocationViewModel(ScreenView view, int layout, BaseFragment fragment) {
    super(view, layout, fragment);
    host = (FeaturesScreen) view;
    LogDispatcher.debug(TAG, "AddLocationVm() | PERMISSION");
  }

  public static void attach(ScreenView screenView, int layout, BaseFragment fragment) {
    fragment.setViewModel(new AddLocationViewModel(screenView, layout, fragment));
    screenView.getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.placeholder, fragment, "vm_fragment")
        .commitNow();
  }

  @Override
  public void onShow() {
    configureToolbar(true, R.string.general_location);
    // Fixes reaching this listener move the selection, so it is rebuilt on each show together with
    // the forwarder that wraps it.
    locationListener = new com.google.android.gms.location.LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
        handleLocation(location);
      }
    };
    // The wrapper only holds the listener weakly, so the field keeps it alive while shown.
    locationForwarder = new WeakLocationListener(locationListener);
    // The program comes from the launching intent, and fenceStore holds that program's stored
    // fence, whose presence decides between creating and removing.
    program = (HearingAidProgram) host.getIntent().getParcelableExtra("SoundMenuFragment_EXTRA_PROGRAM_KEY");
    fenceStore = DorneviaApp.getInstance().getStorage().getProgramPreferences(program);

    // setupMap relies on program and fenceStore from the lines above, since it builds the
    // GeofenceManager and sets the button text from them.
    setupMap();

    // The overlay fragment shows the help items; it is looked up here so the help click below can
    // use it.
    dialogFragment = (DialogHolderFragment) host.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);
    //help dialog icon
    helpImage = (ImageView) host.findViewById(R.id.help_image_view);
    helpImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Two items share the geofence_add title and use the help icon as anchor: one explains the
        // feature and one explains adding a location, and both are shown unhighlighted.
        List<HelpItem> helpItems = new ArrayList<>();

        //functionality item
        HelpItem functionalityItem = new HelpItem(getContentView().getResources().getString(R.string.geofence_add), getContentView().getResources().getString(R.string.help_geofence_functionality), helpImage, true);
        helpItems.add(functionalityItem);
        functionalityItem.setHighlighted(false);

        //adding item
        HelpItem addingItem = new HelpItem(getContentView().getResources().getString(R.string.geofence_add), getContentView().getResources().getString(R.string.help_geofence_adding), helpImage, true);
        helpItems.add(addingItem);
        addingItem.setHighlighted(false);

        //show the dialog
        dialogFragment.showHelpItems(helpItems);
        dialogFragment.show();
      }
    });

    host.getSelectedProgram().addOnPropertyChangedCallback(propertyCallback);

    // Created after setupMap has already started connecting; onConnected passes it to
    // requestLocationUpdates, and each result forwards only the batch's last location to the weak
    // forwarder.
    locationCallback = new LocationCallback() {

      @Override
      public void onLocationResult(LocationResult locationResult) {
        locationForwarder.onLocationChanged(locationResult.getLastLocation());
      }

      @Override
      public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
      }
    };
  }

  @Override
  public void onHide() {
    // The edit button sits on the toolbar rather than in this screen's layout, so it is hidden
    // here and made visible again by setupEditButton on the next show.
    if (editButton != null) {
      editButton.setVisibility(View.GONE);
    }

    stopMapEvents();

    // Disconnects and clears the Play services client, so the next show builds a new one.
    stopLocationUpdates();

    host.getSelectedProgram().removeOnPropertyChangedCallback(propertyCallback);

    // Fused updates were requested with locationCallback and not through apiClient, so they are
    // removed separately here.
    if (fusedClient != null) {
      fusedClient.removeLocationUpdates(locationCallback);
    }

    removeNetworkListener();
  }

  private void setupMap() {
    // The tracker is built from this program and the host's program list, and it reports back
    // through the GeofenceListener methods below.
    locationTracker = new GeofenceManager(DorneviaApp.getInstance().getApplicationContext(),
        program, (List) host.getProgramList().get());
    locationTracker.setListener(this);

    // The client connects asynchronously; onConnected later starts fused updates or centres the
    // map on the stored fence.
    connectApiClient();
    setupEditButton();
    editButton.setVisibility(View.VISIBLE);

    // The map is a child of the fragment added under the tag vm_fragment by attach, so that commit
    // must have happened before onShow runs.
    map = (GeoFenceMap) host.getSupportFragmentManager()
        .findFragmentByTag("vm_fragment").getChildFragmentManager()
        .findFragmentById(R.id.add_location_map);
    map.setMapListener(this);
    LogDispatcher.debug(TAG, "PERMISSION | setMap() Map and Clients SET!");
  }

  /**
   * Any exception, such as a null map or a null my-location fix being dereferenced here, makes
   * this return null, which callers treat as having no position.
   */
  private LatLng currentLatLng() {
    LatLng latLng;
    try {
      Location location = map.getGoogleMap().getMyLocation();
      latLng = new LatLng(location.getLatitude(), location.getLongitude());
    } catch (Exception e) {
      latLng = null;
    }
    return latLng;
  }

  @Override
  public void onClick(View v) {
    // The button's mode is read from its text, which setupEditButton sets to geofence_remove when
    // a fence is stored and to geofence_create otherwise.
    if (v.getId() == R.id.toolbar_edit) {
      if (editButton.getText().toString().equals(host.getBaseContext().getString(R.string.geofence_remove))) {
        removeFence();
      } else {
        // Without a fix yet, the map's own my-location is tried as a fallback.
        if (selectedLatLng == null) {
          selectedLatLng = currentLatLng();
        }

        if (selectedLatLng != null) {
          // A point that overlaps an existing fence is refused with a dialog; otherwise the fence
          // is added and, when a program is known, an analytics event is sent.
          if (!locationTracker.overlapsGeofence(selectedLatLng)) {
            locationTracker.addGeofence(selectedLatLng);

            // Tracking events
            if (program != null) {
              AnalyticsEvent.programGeoTagging(program).send();
            }
          } else {
            host.showCantAddLocationDialog();
          }
        } else {
          // With no position, missing coarse permission and disabled location services both show
          // the permission snackbar; the unavailable dialog appears only when both are fine.
          if (!PermissionHelper.hasPermission(DorneviaApp.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LocationPermissionSnackbar.showLocationPermissionSnackbar(map);
          } else if (!DeviceUtil.isLocationEnabled(DorneviaApp.getInstance())) {
            LocationPermissionSnackbar.showLocationPermissionSnackbar(map);
          } else {
            host.showDialog(LocationUnavailableDialog.newInstance(R.string.geofence_create_error_title, R.string.geofence_create_error_text));
          }
        }
      }
    }
  }

  @Override
  public void setVisible(boolean visible) {
    if (!visible) {
      LocationPermissionSnackbar.showLocationPermissionSnackbar(map);
    }
  }

  @Override
  public void setClickable(boolean clickable) {
    if (!clickable && getContentView() != null) {
      Snackbar.make(getContentView(), R.string.programs_nogooglemaps,
          Snackbar.LENGTH_SHORT).show();
    }
  }

  @Override
  public void setMap(final GoogleMap googleMap) {
    // With no stored fence the camera is unlocked and follows the user's location; with a stored
    // fence, camera and tracking are left as they are.
    if (!fenceStore.hasLatLng()) {
      map.setCameraLocked(false);
      map.setLocationTrackingEnabled(true);
    }

    handleFirstMapLoad(googleMap);
  }

  private void handleFirstMapLoad(final GoogleMap googleMap) {

    // Either fine or coarse permission is enough here; without permission, or with location
    // services off, only the snackbar is shown and no fences are drawn.
    final boolean locationEnabled = DeviceUtil.isLocationEnabled(DorneviaApp.getInstance());
    boolean permissionGranted = PermissionHelper.hasPermission(getTarget().getBaseContext(),
        Manifest.permission.ACCESS_FINE_LOCATION)
        || PermissionHelper.hasPermission(getTarget().getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

    LogDispatcher.debug(TAG,
        "handleFirstMapLoad() | locationEnabled = " + locationEnabled + ";  " +
            "permissionGranted = " + permissionGranted + ";");
    if (!locationEnabled || !permissionGranted) {
      LocationPermissionSnackbar.showLocationPermissionSnackbar(map);
      return;
    }

    // The initial position is worked out only while the zoom is still unset and no point is
    // selected; otherwise the code goes straight to drawing fences.
    if(map.getZoomLevel() == -1) { // init zoom on not-set
      LocationManager locationManager =
          (LocationManager) DorneviaApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
      if (selectedLatLng == null && locationManager != null) {
        Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Example: with a last known network location at 48.1, 11.5, that point beats the map's
        // my-location and also becomes the selection; with no last known location, my-location
        // sets the camera but selectedLatLng stays null.
        LatLng useableCurrentLatLng = currentLatLng();

        if (lastLocation != null) {
          useableCurrentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
          selectedLatLng = useableCurrentLatLng;
        }

        // With neither source, a one-shot network listener is registered, asking for updates at
        // most every 1000 ms and 100 m; its first fix unregisters it, positions and zooms the map,
        // selects the point and draws its circle.
        if (useableCurrentLatLng == null) {
          LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
              removeNetworkListener();
              LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
              map.moveTo(currentLatLng);
              map.applyInitialZoom();
              selectedLatLng = currentLatLng;
              placeMarker(selectedLatLng, googleMap);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
          };

          networkListener = locationListener;
          locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100, locationListener);
          // Returning here skips drawFences for this load.
          return;
        } else {
          map.moveTo(useableCurrentLatLng);
          map.applyInitialZoom();
        }

        // Reached only with a non-null position, since the null case returned above.
        placeMarker(useableCurrentLatLng, googleMap);
      }

    }

    drawFences(googleMap);
  }

  private void setupEditButton() {
    // The button is looked up and wired only once; later shows refresh only its visibility, its
    // text and creatingFence.
    if (editButton == null) {
      editButton = (TextView) toolbar.findViewById(R.id.toolbar_edit);
      editButton.setOnClickListener(this);
    }
    editButton.setVisibility(View.VISIBLE);

    if (!fenceStore.hasLatLng()) {
      creatingFence = true;
      editButton.setText(R.string.geofence_create);
    } else {
      creatingFence = false;
      editButton.setText(R.string.geofence_remove);
    }
  }

  private void placeMarker(LatLng latLngDest, GoogleMap googleMap) {
    DorneviaApp app = DorneviaApp.getInstance();
    // Blue marks a point that can take a new fence and red marks one that overlaps an existing
    // fence, the same check the edit button makes before adding.
    if (!locationTracker.overlapsGeofence(latLngDest)) {
      fenceMarker = googleMap.addCircle(GeofenceCircles.createBlueCircleWithPattern(app, latLngDest));

    } else {
      fenceMarker = googleMap.addCircle(GeofenceCircles.createRedCircleWithPattern(app, latLngDest));
    }
  }

  private void drawFences(GoogleMap googleMap) {
    // When creating, each fence the tracker returns is drawn in gray; otherwise only the stored
    // fence is drawn in blue, and if the store has no point at that moment the create error dialog
    // is shown.
    if (this.creatingFence) {
      if (locationTracker != null && locationTracker.getGeofences() != null) {
        for (LatLng fenceLatLng : locationTracker.getGeofences()) {
          googleMap.addCircle(GeofenceCircles.createGrayCircle(DorneviaApp.getInstance(), fenceLatLng));
        }
      }
    } else {
      if (fenceStore != null && fenceStore.hasLatLng()) {
        googleMap.addCircle(GeofenceCircles.createBlueCircle(DorneviaApp.getInstance().getApplicationContext(),
            new LatLng(fenceStore.getLatitude(), fenceStore.getLongitude())));
      } else {
        host.showDialog(LocationUnavailableDialog.newInstance(R.string.geofence_create_error_title, R.string.geofence_create_error_text));
      }
    }
  }

  private void refreshMarker(GoogleMap googleMap) {
    // Removing the previous circle first keeps a single selection circle on the map; with no
    // GoogleMap the old circle is still removed and nothing new is drawn.
    if (fenceMarker != null) {
      fenceMarker.remove();
    }

    if (googleMap == null) {
      return;
    }

    placeMarker(selectedLatLng, googleMap);
  }

  private void connectApiClient() {
    // A connected client is only reconnected, and only when it is not mid-connection; no new
    // client or request is built in that case.
    if (apiClient != null && apiClient.isConnected()) {

      if (!apiClient.isConnecting()) {
        LogDispatcher.debug(TAG, "setGoogleApiClient() | RECONNECT " +
            "mGoogleApiClient.isConnecting() = " + apiClient.isConnecting());
        apiClient.reconnect();
        LogDispatcher.debug(TAG, "PERMISSION | setGoogleApiClient() !mGoogleApiClient.isConnecting()");
      }
      return;
    }

    LogDispatcher.debug(TAG, "PERMISSION | setGoogleApiClient() not connected");
    if (apiClient == null) {
      LogDispatcher.debug(TAG, "setGoogleApiClient() | CONNECT " +
          "mGoogleApiClient is NULL");
    }
    if (apiClient != null && apiClient.isConnected()) {
      LogDispatcher.debug(TAG, "setGoogleApiClient() | CONNECT " +
          "mGoogleApiClient.isConnected() = " + apiClient.isConnected());
    }

    // Otherwise a new client is built with this object as both listeners and only the location
    // services API, and the request that onConnected uses later is prepared with 500 ms intervals.
    apiClient = new GoogleApiClient.Builder(DorneviaApp.getInstance().getApplicationContext())
        .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this).addApi(LocationServices.API).build();
    locationRequest = new LocationRequest();
    locationRequest.setInterval(500L);
    locationRequest.setFastestInterval(500L);
    locationRequest.setPriority(102);

    apiClient.connect();
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onConnected(@Nullable Bundle bundle) {
    Context app = DorneviaApp.getInstance().getApplicationContext();
    // The fused client is created on every connection, before the permission check, so onHide can
    // remove locationCallback whenever a connection has happened.
    fusedClient = LocationServices.getFusedLocationProviderClient(host.getBaseContext());

    if (!PermissionHelper.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION)
        && !PermissionHelper.hasPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION)) {

      LogDispatcher.debug(TAG, "onConnected() | permissions(s) NOT granted");
      // Without either location permission no updates are requested; the client is disconnected
      // and map tracking and events are stopped.
      stopLocationUpdates();
      stopMapEvents();

    } else {
      LogDispatcher.debug(TAG, "onConnected() | permission(s) " +
          "granted, proceed with requesting api updates");
      // Live updates are requested only while no fence is stored; with a stored fence the map is
      // just centred on it.
      if (!fenceStore.hasLatLng()) {
        // Looper.myLooper() delivers results on the thread that runs this callback.
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
      } else {
        map.moveTo(new LatLng(fenceStore.getLatitude(), fenceStore.getLongitude()));
      }
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
    // Do nothing.
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    // Do nothing.
  }

  @Override
  public void onGeofenceAdded(LatLng latLng) {
    // A successful add closes the add-location view through the host, while a removal below
    // finishes the host instead.
    host.closeAddLocation();
  }

  @Override
  public void onGeofenceRemoved() {
    host.finish();
  }

  @Override
  public void onGeofenceError(String error) {
    LogDispatcher.debug(TAG, "onError() | I shouldn't be here. error = " + error);
  }

  /**
   * Each fix becomes the new selection and redraws its circle; the camera follows it until the
   * user touches the map, and the first fix also sets the initial zoom.
   */
  private void handleLocation(Location location) {
    LogDispatcher.debug(TAG, "onLocationChangedWeakReference() | Latitude = " +
        location.getLatitude() + "; Longitude = " + location.getLongitude() + ";");

    selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    refreshMarker(map.getGoogleMap());

    LogDispatcher.debug(TAG, "onLocationChangedWeakReference() | userInteractedWithMap = " +
        map.hasUserInteracted());

    if(map.getZoomLevel() == -1) { // init zoom on not-set
      map.moveTo(selectedLatLng);
      map.applyInitialZoom();
    }

    if(!map.hasUserInteracted()) {
      map.moveTo(selectedLatLng);
    }
  }

  private void stopLocationUpdates() {
    // Only a connected client is torn down; its callbacks are unregistered before disconnecting,
    // and the field is cleared so connectApiClient builds a fresh client.
    if (apiClient != null && apiClient.isConnected()) {
      LogDispatcher.debug(TAG, "stopLocationChangeUpdates() | " +
          "remove location updates, unregister and disconnect");

      LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationForwarder);
      apiClient.unregisterConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
      apiClient.unregisterConnectionFailedListener(this);
      apiClient.disconnect();
      apiClient = null;
    }
  }

  private void removeNetworkListener() {
    LocationManager locationManager =
        (LocationManager) DorneviaApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    if (networkListener != null && locationManager != null) {
      locationManager.removeUpdates(networkListener);
    }
    // The field is cleared even when nothing was registered, so a repeated call only clears it
    // again.
    networkListener = null;
  }

  private void stopMapEvents() {
    LogDispatcher.debug(TAG, "stopMapEvents() | mGeoFenceMap is null: " + (map == null));
    // Does nothing while the map has not been found, since onConnected as well as onHide can call
    // this.
    if (map != null) {
      map.setLocationTrackingEnabled(false);
      map.setCameraLocked(false);
      map.stopEvents();
    }
  }

  public void removeFence() {
    // Called by the edit button when it shows the remove text.
    locationTracker.removeGeofence();
  }
}
