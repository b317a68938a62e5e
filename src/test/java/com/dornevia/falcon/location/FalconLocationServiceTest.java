/*
 * Checks, under Robolectric, that one network fix received while both demo aids are connected is
 * saved as the last location of both sides with a single shared date, and that a broadcast with
 * action location_saved_in_pref goes out. The test finds the start intent the app queued for
 * FalconLocationService, runs the service from it, and feeds one fix through the shadow
 * LocationManager. It then lets the host run before reading storage.
 */
package com.dornevia.falcon.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.service.storage.model.HaLastLocation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FalconLocationServiceTest {

  @Test
  public void keepsWhereAndWhenTheConnectedAidsWereLastSeen() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    DemoHome.start(); // both demo aids connect

    // The app asked Android to start the service when it came to the foreground; the host does.
    Intent start = null;
    // Drains every queued service start and keeps the last one naming FalconLocationService; if
    // none does, start stays null and buildService gets a null intent.
    for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
      if (next.getComponent().getClassName().equals(FalconLocationService.class.getName())) {
        start = next;
      }
    }
    // create runs before startCommand, as in the platform service lifecycle; the arguments are
    // flags 0 and start id 1.
    Robolectric.buildService(FalconLocationService.class, start).create().startCommand(0, 1);
    Location here = new Location(LocationManager.NETWORK_PROVIDER);
    here.setLatitude(56.1629);
    here.setLongitude(10.2039);
    here.setTime(System.currentTimeMillis());
    // Read after the fix's own time is set, so the later check accepts only a saved date taken at
    // or after this moment.
    long before = System.currentTimeMillis();
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    // 100 ms of simulated time lets the posted work for the fix run before storage is read.
    AppHost.advance(100);

    HaLastLocation last = DorneviaApp.getInstance().getStorage().getLastLocation();
    // Left and right are checked on different coordinates, and the 1e-9 degree tolerance means the
    // fix is stored unchanged.
    assertEquals(56.1629, last.getLeftLocation().getLatitude(), 1e-9);
    assertEquals(10.2039, last.getRightLocation().getLongitude(), 1e-9);
    assertTrue(last.getLeftLastDate().getTime() >= before);
    assertEquals(last.getLeftLastDate(), last.getRightLastDate());
    assertTrue(shadowOf(app).getBroadcastIntents().stream()
        .anyMatch(i -> "location_saved_in_pref".equals(i.getAction())));
  }
}
