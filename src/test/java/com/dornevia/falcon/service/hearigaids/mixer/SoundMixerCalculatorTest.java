/*
 * Checks SoundMixerCalculator on the left demo aid after the demo devices have run for one
 * simulated second. It covers three conversions: from the aid's current levels to a mixer value,
 * from mixer values to offsets, and from offsets to a MixerPosition of streamed-sound and
 * microphone levels.
 */
package com.dornevia.falcon.service.hearigaids.mixer;

import static org.junit.Assert.assertEquals;

import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundMixerCalculatorTest {

  /**
   * A demo aid: 18 streamed-sound steps, 8 microphone steps, both neutral at 7. The mixer's 0..100
   * maps to offsets -7..17 with 50 at neutral, and an offset to the mixer's levels.
   */
  @Test
  public void mixerLevelsAndOffsets() {
    AppHost.bindServices();
    HaDeviceService service = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
    service.startDemoDevices();
    AppHost.advance(1000);
    HearingAidDevice aid = service.getDevice(Side.LEFT);
    SoundMixerCalculator calculator = new SoundMixerCalculator(aid);
    // Both levels are checked first, because every expected value below assumes they sit at
    // neutral.
    assertEquals(7, aid.getData().getSoundInVolumeLevel());
    assertEquals(7, aid.getData().getMicVolumeLevel());

    assertEquals(50, calculator.toLevel());
    assertEquals(0, calculator.toOffset(50));
    // Above 50 the scale spreads 17 offsets over 50 steps, 0.34 per step, so 100 gives 17; below
    // 50 it spreads 7 over 50, so 0 gives -7.
    assertEquals(17, calculator.toOffset(100));
    assertEquals(-7, calculator.toOffset(0));
    assertEquals(2, calculator.toOffset(56)); // round(6 * 0.34)
    MixerPosition stream = calculator.toPosition(17);
    assertEquals(17, stream.getSoundInLevel());
    assertEquals(0, stream.getMicLevel());
    MixerPosition microphone = calculator.toPosition(-7);
    assertEquals(0, microphone.getSoundInLevel());
    assertEquals(7, microphone.getMicLevel());
  }
}
