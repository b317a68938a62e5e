/*
 * Exercises GeofenceManager with two hearing aid programs keyed 1 and 2, each manager built for
 * one program against the full list. A place added for one program shows up as an obstacle for the
 * other program and is hidden from its own. It stays in that program's stored preferences until
 * removeGeofence clears it. AppHost.bindServices runs first in each test so storage through
 * DorneviaApp is reachable.
 */
package com.dornevia.falcon.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import com.google.android.gms.maps.model.LatLng;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeofenceManagerTest {

  /**
   * Centre of every added place; the overlap points below differ from it only in latitude, about
   * 111 km per degree anywhere.
   */
  private static final LatLng HOME = new LatLng(56.0, 10.0);

  private static HearingAidProgram program(int key) {
    HearingAidProgram program = new HearingAidProgram();
    program.setProgramKey(key);
    return program;
  }

  /**
   * Attaches a listener that ignores every callback, so the tests judge only stored state and the
   * overlap answer.
   */
  private static GeofenceManager manager(HearingAidProgram own, List<HearingAidProgram> all) {
    GeofenceManager manager = new GeofenceManager(DorneviaApp.getInstance(), own, all);
    manager.setListener(new GeofenceListener() {
      @Override public void onGeofenceAdded(LatLng latLng) {}
      @Override public void onGeofenceRemoved() {}
      @Override public void onGeofenceError(String error) {}
    });
    return manager;
  }

  @Test
  public void aNewPlaceMayNotOverlapAnotherProgramsPlace() {
    AppHost.bindServices();
    HearingAidProgram music = program(1);
    HearingAidProgram outdoor = program(2);
    List<HearingAidProgram> all = Arrays.asList(music, outdoor);
    manager(outdoor, all).addGeofence(HOME);

    GeofenceManager forMusic = manager(music, all);
    // getGeofences lists the places of the other programs, so the music manager sees the place
    // added for outdoor.
    assertEquals(Arrays.asList(HOME), forMusic.getGeofences());
    // Two 200 m circles overlap while their centres are under 400 m apart (0.001 deg lat = 111 m).
    assertTrue(forMusic.overlapsGeofence(new LatLng(56.0035, 10.0))); // about 390 m
    // 0.0037 degrees at 111 m per 0.001 degree is about 411 m, past the 400 m sum of both radii,
    // so the answer flips between these two points.
    assertFalse(forMusic.overlapsGeofence(new LatLng(56.0037, 10.0))); // about 411 m
    // A program's own place is no obstacle to moving it.
    assertTrue(manager(outdoor, all).getGeofences().isEmpty());
  }

  @Test
  public void removingThePlaceClearsItFromTheProgram() {
    AppHost.bindServices();
    HearingAidProgram music = program(1);
    // A null program list is enough here, since only this program's own stored place is read back.
    manager(music, null).addGeofence(HOME);
    ProgramPreferences stored = DorneviaApp.getInstance().getStorage().getProgramPreferences(music);
    // Zero tolerance: the latitude is stored exactly as given.
    assertEquals(56.0, stored.getLatitude(), 0);

    manager(music, null).removeGeofence();
    stored = DorneviaApp.getInstance().getStorage().getProgramPreferences(music);
    // Fetched again after removal rather than reusing the earlier object.
    assertFalse(stored.hasLatLng());
  }
}
