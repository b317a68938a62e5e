/*
 * Writes programs, per-program preferences and an activity-destroyed mark through the app's
 * ServiceStorage. A second ServiceStorage on a fresh DataStorage then reads them back, so the data
 * outlives the first object. The demo test switches demo mode on and off and checks that programs
 * saved during demo do not replace the user's list.
 */
package com.dornevia.falcon.service.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app stores survives a restart, and demo data stays apart from the user's own. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStorageTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final ServiceStorage storage = DorneviaApp.getInstance().getStorage();

  @Test
  public void savedDataReadsBackAfterARestart() {
    DeviceProgram personal = program(20);
    personal.setFinetuning(new int[] {1, -2, 3});
    storage.savePersonalPrograms(Side.RIGHT, Arrays.asList(personal));
    // getRecord returns a preferences object whose setters chain; only saveRecord writes it.
    ProgramPreferences preferences = storage.getRecord(personal).setName("Garden").setLatitude(55.7).setLongitude(12.5);
    storage.saveRecord(preferences);
    storage.markActivityDestroyed();

    // A new DataStorage over the same application reads what was written, as after a process
    // restart.
    ServiceStorage restarted = new ServiceStorage(new DataStorage(app));
    assertEquals(Arrays.asList(personal), restarted.getPersonalPrograms(Side.RIGHT));
    assertTrue(restarted.getPersonalPrograms(Side.LEFT).isEmpty());
    // Looked up with a fresh DeviceProgram of key 20, so the record is found by program key, not
    // by object identity, and its key string is built from that number.
    assertEquals(preferences, restarted.getRecord(program(20)));
    assertEquals("program_preferences_object_key_20", restarted.getRecord(program(20)).getKey());
    // Only a positive value is checked, so any recorded time passes.
    assertTrue(restarted.getActivityDestroyedTimestamp() > 0);
  }

  @Test
  public void demoModeKeepsItsOwnData() {
    List<DeviceProgram> own = Arrays.asList(program(20));
    storage.savePersonalPrograms(Side.LEFT, own);

    storage.enableDemoMode();
    // Demo mode starts with an empty personal list for the side, not a copy of the user's.
    assertTrue(storage.getPersonalPrograms(Side.LEFT).isEmpty());
    storage.savePersonalPrograms(Side.LEFT, Arrays.asList(program(21), program(22)));

    storage.setDemoMode(false);
    // Turning demo off brings back the list saved before, unaffected by the two programs saved in
    // demo.
    assertEquals(own, storage.getPersonalPrograms(Side.LEFT));
  }

  private static DeviceProgram program(int key) {
    DeviceProgram program = new DeviceProgram();
    program.setProgramKey(key);
    return program;
  }
}
