/*
 * Checks FirmwarePhaseManager's update plan for a hearing aid from its main (mmfw), radio (rf) and
 * patch (cf) firmware versions. initRemainingPhases builds the phase list for the device's side,
 * getRemainingUpdatePhases reads it back, and calculateUpdatePhaseIndex picks the phase to start
 * at. The second test swaps the static leftCfPhaseVisible and puts it back in a finally block.
 */
package com.dornevia.falcon.service.hearigaids;

import static org.junit.Assert.assertEquals;

import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.config.side.UpdatePhase;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwarePhaseManagerTest {

  /**
   * The device is named after its side, and initRemainingPhases runs only after all three versions
   * are set, so the plan sees each of them.
   */
  private static HearingAidDevice aid(Side side, FirmwareVersion mmfw, FirmwareVersion rf, FirmwareVersion cf) {
    HearingAidDevice device = new HearingAidDevice(side.name());
    device.setSide(side);
    device.setFirmwareVersion(mmfw);
    device.setLoaderFirmware(rf);
    device.setPatchFirmware(cf);
    FirmwarePhaseManager.initRemainingPhases(device);
    return device;
  }

  @Test
  public void plansThePhasesWithRebootsAndStartsAtTheFirstOneNeeded() {
    // old main firmware and old radio: radio, main firmware, reboot, patch
    HearingAidDevice device = aid(Side.LEFT, new FirmwareVersion(6, 0, 0), new FirmwareVersion(2, 2, 0),
        FirmwarePhaseManager.CF_G722_PHASE);
    assertEquals(Arrays.asList(UpdatePhase.RF_MAC, UpdatePhase.MMFW_2, UpdatePhase.REBOOT_2, UpdatePhase.CF),
        Arrays.asList(FirmwarePhaseManager.getRemainingUpdatePhases(Side.LEFT)));
    // Index 0 is the radio phase, the first entry of the list just checked.
    assertEquals(0, FirmwarePhaseManager.calculateUpdatePhaseIndex(device));
    // the radio already new: the main firmware comes first
    device = aid(Side.LEFT, new FirmwareVersion(6, 0, 0), FirmwarePhaseManager.RF_PHASE_8_51,
        new FirmwareVersion(14, 0, 0));
    assertEquals(0, FirmwarePhaseManager.calculateUpdatePhaseIndex(device));
    // Raising only the main firmware to MMFW_SECURITY_PHASE moves the start index from 0 to 1.
    device.setFirmwareVersion(FirmwarePhaseManager.MMFW_SECURITY_PHASE); // after the reboot
    assertEquals(1, FirmwarePhaseManager.calculateUpdatePhaseIndex(device));
    // no patch version read: the patch phase is needed
    device = aid(Side.RIGHT, FirmwarePhaseManager.MMFW_SECURITY_PHASE, FirmwarePhaseManager.RF_PHASE_8_51, null);
    assertEquals(0, FirmwarePhaseManager.calculateUpdatePhaseIndex(device));
    // all current: one past the last phase, no update
    device = aid(Side.RIGHT, new FirmwareVersion(6, 0, 0), new FirmwareVersion(2, 2, 0), null);
    // Versions change after planning, so the phase list stays the one built for the older versions
    // while the index is computed from the new ones.
    device.setFirmwareVersion(FirmwarePhaseManager.MMFW_SECURITY_PHASE);
    device.setPatchFirmware(FirmwarePhaseManager.CF_G722_PHASE);
    assertEquals(3, FirmwarePhaseManager.calculateUpdatePhaseIndex(device));
  }

  @Test
  public void thePatchLookupKeepsEachSideItsOwn() {
    FirmwareVersion left = FirmwarePhaseManager.leftCfPhaseVisible;
    // The field is static and outlives this test, so the old value is saved first and restored in
    // finally even when an assertion fails.
    FirmwarePhaseManager.leftCfPhaseVisible = new FirmwareVersion(16, 0, 0);
    try {
      assertEquals("16.0.0", FirmwarePhaseManager.getMappedPhaseByType(Side.LEFT, "cf").getVersionString());
      // The right side still resolves to 15.0.0, so setting the left field leaves it untouched.
      assertEquals("15.0.0", FirmwarePhaseManager.getMappedPhaseByType(Side.RIGHT, "cf").getVersionString());
    } finally {
      FirmwarePhaseManager.leftCfPhaseVisible = left;
    }
  }
}
