/*
 * A Robolectric test that builds the upload model for one program with IpDataProgram.fromProgram
 * and serializes it with Gson. Only the left device returns the program, so the JSON must have a
 * left side, no right side, and the program's focus name as base_program.
 */
package com.dornevia.falcon.upload.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornevia.android.gptoolbox.Convergence;
import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IpDataProgramTest {

  @Test
  public void aProgramOnOneAidOnlyIsReportedForThatSide() {
    // Binds the app's services before the model is built.
    AppHost.bindServices();
    DeviceProgram program = new DeviceProgram().setProgramKey(128);
    // This anonymous subclass returns the same program for any key, so the left aid alone reports
    // it.
    HearingAidDevice left = new HearingAidDevice("L") { // the right aid is not read yet
      @Override
      public DeviceProgram getProgram(int programKey) {
        return program;
      }
    };
    IpSavedState state = new IpSavedState(new double[][] {{1}}, new double[][] {{2}}, new double[] {3}, 1, 0,
        new double[] {0, 0, 0}, new double[0], new Convergence[0]);

    // The right device is a plain HearingAidDevice without that override, which must leave no
    // right key in the JSON.
    JsonObject json = new Gson().toJsonTree(IpDataProgram.fromProgram(RuntimeEnvironment.getApplication(),
        program, new HearingAidDevice("R"), left, state)).getAsJsonObject();
    assertFalse(json.has("right"));
    assertTrue(json.has("left"));
    // base_program is the name of the program's focus, not a separate field.
    assertEquals(program.getFocus().getName(), json.get("base_program").getAsString());
  }
}
