/*
 * Seeds the shared preferences file LIVE_beyond_preferences as an older version left it, runs
 * ServiceStorage.migrate, and reads the result through a new ServiceStorage. The first test
 * migrates twice and expects one right-side personal program, its preferences record with location
 * and photo, and the directional focus entry with its key set and no longitude. The second test
 * puts an empty preferences string beside the program list and expects the program to be converted
 * anyway. Each test clears the file before seeding, so entries left by other tests cannot leak in.
 */
package com.dornevia.falcon.service.storage.serialization.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.storage.DataStorage;
import com.dornevia.falcon.service.storage.ServiceStorage;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Data an older app version left (single-letter JSON keys) is converted once, at start. */
@RunWith(RobolectricTestRunner.class)
public class StorageMigratorTest {

  /**
   * One personal program record in the older single-letter form, used by both tests inside a
   * one-element JSON array.
   */
  private static final String PROGRAM =
      "{\"b\":2,\"e\":7,\"f\":20,\"g\":3,\"h\":0,\"j\":false,\"k\":1,\"l\":0,\"m\":4,\"n\":1,"
      + "\"o\":5,\"p\":6,\"q\":7,\"r\":0,\"s\":0,\"t\":[1,-2],\"u\":18,\"v\":[9],\"x\":1000,\"y\":4}";

  @Test
  public void oldDataIsConvertedOnceIncludingTheDirectionalFocusPreferences() {
    // As an older version left the preferences: its data, and no migration flag.
    Context context = RuntimeEnvironment.getApplication();
    // commit writes synchronously, so the entries are in place before DataStorage opens the file.
    context.getSharedPreferences("LIVE_beyond_preferences", Context.MODE_PRIVATE).edit().clear()
        .putString("personal_program_for_device_Right", "[" + PROGRAM + "]")
        .putString("program_preferences_object_key_20", "{\"b\":\"x\",\"e\":55.7,\"f\":12.5,\"g\":\"content://photo\"}")
        .putString(ProgramPreferences.getDirectionalFocusKey(), "{\"b\":\"y\",\"e\":1.5}")
        .commit();
    // One DataStorage is shared by every ServiceStorage below, so each sees what the one before
    // wrote.
    DataStorage data = new DataStorage(context);

    new ServiceStorage(data).migrate();
    new ServiceStorage(data).migrate(); // the next start: converted data is left alone

    ServiceStorage storage = new ServiceStorage(data);
    List<DeviceProgram> programs = storage.getPersonalPrograms(Side.RIGHT);
    assertEquals(1, programs.size());
    assertEquals(20, programs.get(0).getProgramKey());
    // Key, based-on key and usage count come from separate fields of the old record, so a swapped
    // field shows up here.
    assertEquals(3, programs.get(0).getBasedOnProgramKey());
    assertEquals(4, programs.get(0).getUsageCount());
    ProgramPreferences preferences = storage.getRecord(programs.get(0));
    assertEquals("program_preferences_object_key_20", preferences.getKey());
    assertEquals(55.7, preferences.getLatitude(), 0);
    assertEquals("content://photo", preferences.getPhotoUri());
    // The focus entry belongs to no program, so it is read straight from DataStorage under its own
    // key.
    ProgramPreferences focus = data.getObject2(ProgramPreferences.getDirectionalFocusKey(), ProgramPreferences.class);
    assertEquals(ProgramPreferences.getDirectionalFocusKey(), focus.getKey());
    assertEquals(1.5, focus.getLatitude(), 0);
    // The old focus entry has no longitude field, and none is filled in.
    assertNull(focus.getLongitude());
    // The left side had no old entry and stays empty.
    assertFalse(storage.getPersonalPrograms(Side.LEFT).iterator().hasNext());
  }

  /** An empty stored preferences entry is passed over; the rest is still converted. */
  @Test
  public void anEmptyPreferencesEntryDoesNotStopTheConversion() {
    Context context = RuntimeEnvironment.getApplication();
    context.getSharedPreferences("LIVE_beyond_preferences", Context.MODE_PRIVATE).edit().clear()
        .putString("program_preferences_object_key_5", "")
        .putString("personal_program_for_device_Right", "[" + PROGRAM + "]")
        .commit();
    DataStorage data = new DataStorage(context);

    new ServiceStorage(data).migrate();

    // Read through a fresh ServiceStorage after migrate, as on a later start.
    assertEquals(1, new ServiceStorage(data).getPersonalPrograms(Side.RIGHT).size());
  }
}
