/*
 * Checks that the IP engine's learning state survives a round trip through a Parcel. One engine is
 * rated three times and its IpSavedState is written and then read back through CREATOR. The result
 * is restored into a new engine, which must then match the first in iterations, progress and all
 * three settings. Both engines are then rated alike once more, to show the restored one proposes
 * the same next settings. A new engine must start at zero.
 */
package com.dornevia.android.gptoolbox.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import com.dornevia.android.gptoolbox.IpSavedState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native engine's state survives the trip through a parcel (intent extras, program storage). */
@RunWith(RobolectricTestRunner.class)
public class GpToolboxIpEngineTest {

  @Test
  public void aRestoredSessionGoesOnWhereItStopped() {
    GpToolboxIpEngine first = new GpToolboxIpEngine();
    first.rate(0.8);
    first.rate(-0.4);
    first.rate(1.0);

    Parcel parcel = Parcel.obtain();
    first.getState().writeToParcel(parcel, 0);
    // Rewinds to the start of the written data; without this, createFromParcel would read from the
    // end and get nothing.
    parcel.setDataPosition(0);
    IpSavedState saved = IpSavedState.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    // The read-back state is a separate object, so this relies on IpSavedState comparing by value.
    assertEquals(first.getState(), saved);

    GpToolboxIpEngine second = new GpToolboxIpEngine();
    second.restoreState(saved);
    // Three rate calls were made before saving, so three iterations must have been restored.
    assertEquals(3, second.getIterations());
    assertEquals(first.getProgress(), second.getProgress(), 1e-9);
    assertArrayEquals(first.getBestSetting(), second.getBestSetting(), 0);
    assertArrayEquals(first.getSettingA(), second.getSettingA(), 0);
    assertArrayEquals(first.getSettingB(), second.getSettingB(), 0);

    // The same rating goes to both engines. Equal settings and state afterwards show that the
    // parcel carried everything the next proposal depends on.
    first.rate(-1.0);
    second.rate(-1.0);
    assertArrayEquals(first.getSettingA(), second.getSettingA(), 0);
    assertArrayEquals(first.getSettingB(), second.getSettingB(), 0);
    assertEquals(first.getState(), second.getState());
    first.close();
    second.close();
  }

  @Test
  public void aNewEngineHasNothingLearned() {
    GpToolboxIpEngine engine = new GpToolboxIpEngine();
    IpSavedState state = engine.getState();
    assertEquals(0, state.getIterations());
    assertEquals(0, engine.getProgress(), 0);
    assertArrayEquals(new double[] {0, 0, 0}, engine.getBestSetting(), 0);
    engine.close();
  }
}
