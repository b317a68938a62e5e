/*
 * Runs HaDeviceService against simulated bonded Bluetooth LE devices installed through
 * StandInHearingAids and checks what reaches them. Each test installs the devices first, then
 * starts the service with a migrated ServiceStorage, calls connect4, and steps the main looper in
 * 20 ms slices so queued radio work runs in order. One test expects a pair to connect and
 * initialize, report four programs, and take a program change and a left volume change. The other
 * expects a device without the hearing aid service to have its GATT closed while the service keeps
 * trying to connect.
 */
package com.dornevia.falcon.service.hearigaids.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.storage.DataStorage;
import com.dornevia.falcon.service.storage.ServiceStorage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The real Bluetooth LE path, against the stand-in aids of stubs/ble/java. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HaGattControllerTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Storage is migrated and attached before connect4, so the service already has it when
     * connecting starts.
     */
    private HaDeviceService startService() {
        HaDeviceService service = Robolectric.buildService(HaDeviceService.class).create().get();
        ServiceStorage storage = new ServiceStorage(new DataStorage(context));
        storage.migrate();
        service.setDeviceStorage(storage);
        service.connect4();
        return service;
    }

    /** Runs the main looper for the given simulated time, in small steps. */
    private static void radioTime(int millis) {
        // 6000 ms runs as 300 steps of 20 ms; a time that is not a multiple of 20 is rounded up to
        // the next step, and 0 runs nothing.
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void connectsReadsTheAidsAndWritesProgramAndVolume() {
        StandInAid[] aids = StandInHearingAids.installPair(context);
        HaDeviceService service = startService();
        radioTime(6000);

        // Once devices are connected, the service's handler must be the GATT controller.
        assertTrue(service.getHandler() instanceof HaGattController);
        assertEquals(ConnectionState.ConnectedAndInitialized, service.getModel());
        assertEquals(4, service.getPrograms().size());

        service.refreshPrograms(2);
        radioTime(2000);
        // Both aids are checked, so the program change must reach each side.
        assertEquals(2, aids[0].getProgram());
        assertEquals(2, aids[1].getProgram());
        assertEquals(2, service.getCurrentVolume().getProgramKey());

        // The last argument 4 is the program key the volumes are read back under below.
        service.setSideVolume(Side.LEFT, 5, true, true, 4);
        radioTime(2000);
        assertEquals(5, aids[0].getVolume(4));
        assertEquals(4, aids[1].getVolume(4));
    }

    @Test
    public void aBondedDeviceWithoutTheHearingAidServiceIsClosed() {
        StandInAid headset = new StandInAid("00:1B:2C:00:00:09", false, false);
        StandInHearingAids.install(context, headset);
        HaDeviceService service = startService();
        radioTime(6000);

        // The device's GATT is closed, not left open, and no device data is kept.
        assertTrue(shadowOf(headset.getGatt()).isClosed());
        assertTrue(service.getDevices2().isEmpty()); // nothing was read from it
        // With no usable device the service is still in AttemptingToConnect after the full six
        // seconds.
        assertEquals(ConnectionState.AttemptingToConnect, service.getModel());
    }
}
