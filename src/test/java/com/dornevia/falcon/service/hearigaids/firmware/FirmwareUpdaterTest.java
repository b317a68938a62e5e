/*
 * Drives FirmwareUpdater with a DeviceCommands built by java.lang.reflect.Proxy that acts as the
 * aid. Each writeData reports the chunk written through onSecondaryUpdate, and select answers
 * through onPrimaryUpdate for the first ten calls only. The updater's firmware bytes, phase and
 * updating flag are set by reflection, writeFirmwareChunk2(0) starts the write, and idling the
 * main looper runs the retries.
 */
package com.dornevia.falcon.service.hearigaids.firmware;

import static org.junit.Assert.assertEquals;

import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.ble.DeviceCommands;
import com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterTest {

  @Test
  public void aDeviceThatKeepsRefusingTheProgressCheckFailsTheWriteAfterFourRewinds() {
    HearingAidDevice device = new HearingAidDevice("left");
    device.setSide(Side.LEFT);
    // Single-element arrays let the proxy lambda count calls and reach the updater, which is
    // created only after the proxy exists.
    int[] selects = {0};
    FirmwareUpdater[] updater = {null};
    // every chunk is written, the progress checks refused (the aid falls silent after ten)
    DeviceCommands aid = (DeviceCommands) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {DeviceCommands.class}, (proxy, method, args) -> {
          WriteResult result = new WriteResult();
          if (method.getName().equals("writeData")) {
            result.chunkWritten = true;
            // The answer comes synchronously, inside the writeData call, before it returns true;
            // every other method returns null.
            updater[0].onSecondaryUpdate(result);
            return true;
          }
          if (method.getName().equals("select")) {
            if (++selects[0] <= 10) updater[0].onPrimaryUpdate(result);
          }
          return null;
        });
    updater[0] = new FirmwareUpdater(RuntimeEnvironment.getApplication(), aid, device);
    // 1024 zero bytes give the updater data to write without reading an image file.
    ReflectionHelpers.setField(updater[0], "firmwareData", new byte[1024]);
    ReflectionHelpers.setField(updater[0], "firmwareInfo", FirmwarePhaseManager.SECURITY_PHASE);
    ReflectionHelpers.setField(updater[0], "updating", true);

    updater[0].writeFirmwareChunk2(0);
    ShadowLooper.idleMainLooper();

    assertEquals(ChannelSetting.WRITE_FAILED, updater[0].getState());
    // Five selects is well under the ten the proxy answers, so the failure comes from the updater
    // giving up after one check and four rewinds, not from the aid going silent.
    assertEquals(5, selects[0]);
  }
}
