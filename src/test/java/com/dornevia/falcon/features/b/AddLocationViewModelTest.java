package com.dornevia.falcon.features.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.PopupMenu;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.playservices.StandInMaps;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import com.google.android.gms.maps.model.CircleOptions;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AddLocationViewModelTest {

  @Test
  public void addsTheCurrentLocationToTheProgram() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Permissions are granted and the location fix is simulated before startApp, so the app has
    // both from its first screen on.
    DemoHome.afterFirstRun();
    Location here = new Location(LocationManager.NETWORK_PROVIDER);
    here.setLatitude(56.1629);
    here.setLongitude(10.2039);
    here.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    StandInHearingAids.install(app);
    Activity activity = AppHost.startApp();
    AppHost.advance(3000);
    activity = AppHost.follow(activity);
    activity.findViewById(R.id.layout_demo_mode).performClick();
    AppHost.advance(3000);
    activity = AppHost.follow(activity); // HOME
    HearingAidProgram other = new HearingAidProgram(); // a program already tied to a place 2 km off
    other.setProgramKey(5);
    ProgramPreferences otherPlace = DorneviaApp.getInstance().getStorage().getProgramPreferences(other);
    // 56.18 minus 56.1629 is 0.0171 degrees of latitude at the same longitude, about 1.9 km north
    // of the simulated fix.
    otherPlace.setLatitude(56.18).setLongitude(10.2039);
    DorneviaApp.getInstance().getStorage().saveRecord(otherPlace);
    activity.findViewById(R.id.btn_sound_menu).performClick();
    AppHost.advance(1000);
    activity = AppHost.follow(activity); // the sound menu
    activity.findViewById(R.id.img_settings).performClick();
    // The settings icon shows a PopupMenu. The test takes the latest one from Robolectric's shadow
    // and calls its item listener directly with the manage-location item, because there is no
    // drawn menu to tap.
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener()
        .onMenuItemClick(menu.getMenu().findItem(R.id.action_manage_location));
    AppHost.advance(1000);
    activity = AppHost.follow(activity);
    // The map marks the free spot where the user is in blue, and the other program's place in gray.
    List<CircleOptions> circles = StandInMaps.circles();
    // The asserts fix the order of the circles: the user's free spot is first and the stored place
    // is second. Latitudes are compared within 1e-9.
    assertEquals(2, circles.size());
    assertEquals(56.1629, circles.get(0).getCenter().latitude, 1e-9);
    assertEquals(app.getColor(R.color.geofence_circle_line_blue), circles.get(0).getStrokeColor());
    assertEquals(56.18, circles.get(1).getCenter().latitude, 1e-9);
    assertEquals(app.getColor(R.color.geofence_circle_line_gray), circles.get(1).getStrokeColor());
    // The program is read back from the screen's own intent, so the stored record below is checked
    // for the same program that the screen was given.
    HearingAidProgram program = activity.getIntent().getParcelableExtra("SoundMenuFragment_EXTRA_PROGRAM_KEY");

    activity.findViewById(R.id.toolbar_edit).performClick(); // "create"
    AppHost.advance(1000);

    ProgramPreferences stored = DorneviaApp.getInstance().getStorage().getProgramPreferences(program);
    assertTrue(stored.hasLatLng());
    assertEquals(56.1629, stored.getLatitude(), 1e-9);
    assertEquals(10.2039, stored.getLongitude(), 1e-9);
    // Saving also ends the location screen.
    assertTrue(activity.isFinishing());
  }
}
