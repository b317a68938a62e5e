package com.dornevia.falcon.features.beacon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.playservices.StandInMaps;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.storage.ServiceStorage;
import com.dornevia.falcon.service.storage.model.HaLastLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindMyHaMapFragmentTest {

  @Test
  public void demoMapMarksBothAidsAtTheFixedPoint() throws Exception {
    DemoHome.drawer(DemoHome.start(), R.string.general_findmyhas);

    List<MarkerOptions> markers = StandInMaps.markers();
    assertEquals(2, markers.size());
    // Only the first marker's latitude is checked. The rotation tells the sides apart: the right
    // aid is at 20 degrees and the left at -20.
    assertEquals(55.840295, markers.get(0).getPosition().latitude, 1e-9);
    assertEquals(20f, markers.get(0).getRotation(), 0f); // right
    assertEquals(-20f, markers.get(1).getRotation(), 0f); // left
  }

  @Test
  public void lostAidsAreMarkedWhereTheyWereLastSeen() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    StandInHearingAids.install(app); // the aids are not around
    AppHost.bindServices();
    // Where the app last recorded them: both at home, then the left one alone at the office.
    ServiceStorage storage = DorneviaApp.getInstance().getStorage();
    // Merging into null starts a record, with both aids seen at (56.0, 10.0) at 1000 ms after the
    // epoch.
    HaLastLocation last = HaLastLocation.merge(null, at(56.0, 10.0), new Date(1000), ConnectionState2.TwoOfTwo);
    // The second merge, with LeftOfTwo at (56.1, 10.2) at 2000 ms, is the one saved. The
    // assertions below expect only the left side to move; the right keeps its first place and
    // time.
    storage.saveLocation(HaLastLocation.merge(last, at(56.1, 10.2), new Date(2000), ConnectionState2.LeftOfTwo));
    Activity activity = AppHost.launch(ConnectionActivity.class, new Intent(app, ConnectionActivity.class));
    AppHost.advance(3000);
    activity = AppHost.follow(activity); // "No hearing aids found" and the more-options sheet
    activity.findViewById(R.id.layout_find_my_has).performClick();
    AppHost.advance(1000);
    activity = AppHost.follow(activity);

    List<MarkerOptions> markers = StandInMaps.markers();
    assertEquals(2, markers.size());
    assertEquals(new LatLng(56.0, 10.0), markers.get(0).getPosition()); // right, rotated 20 degrees
    assertEquals(20f, markers.get(0).getRotation(), 0f);
    assertEquals(new LatLng(56.1, 10.2), markers.get(1).getPosition()); // left
    // The circle is centred on the right aid's place, the first recorded position.
    assertEquals(new LatLng(56.0, 10.0), StandInMaps.circles().get(0).getCenter());
    // Each side's info tells when that aid was last seen.
    View info = StandInMaps.infoWindow(0);
    // The expected strings use the same pattern and the default locale and zone, so they match in
    // whatever time zone the test runs. The two times differ by one second.
    SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    assertEquals(time.format(new Date(1000)), text(info, R.id.right_last_seen_time));
    assertEquals(time.format(new Date(2000)), text(info, R.id.left_last_seen_time));
  }

  /**
   * A missing id makes findViewById return null, and getText then throws NullPointerException,
   * which fails the test.
   */
  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /**
   * Only latitude and longitude are set. merge receives the time as its own Date argument.
   */
  private static Location at(double latitude, double longitude) {
    Location location = new Location("network");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    return location;
  }
}
