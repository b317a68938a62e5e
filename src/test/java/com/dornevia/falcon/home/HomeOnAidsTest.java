/*
 * Runs the home screen against the StandInHearingAids pair, with the app starting normally. The
 * shared start connects, follows to HOME, ends the connection screen's lifecycle and keeps the
 * pair in a field. The tests then check that taps change the aids' own state, that a program
 * picked on the aids reaches the service, and that turning Bluetooth off leaves HOME for the
 * connection screen.
 */
package com.dornevia.falcon.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import androidx.test.platform.app.InstrumentationRegistry;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.service.hearigaids.ble.StandInAid;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen on the stand-in pair of Bluetooth LE aids, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeOnAidsTest {

  /**
   * Set by each start on the aids; index 0 and 1 are the two installed aids.
   */
  private StandInAid[] aids;

  /** Starts the app with the pair bonded: search, connection and the read chain lead to HOME. */
  private HomeActivity startOnAids() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    DemoHome.afterFirstRun();
    aids = StandInHearingAids.installPair(app);
    ConnectionActivity connection = AppHost.startApp();
    // 10 s of looper time for search, connection and reads; the cast below fails if HOME has not
    // been started by then.
    AppHost.advance(10000);
    HomeActivity home = (HomeActivity) AppHost.follow(connection);
    // Android ends the connection screen, which finished itself when HOME opened
    Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    // Pause, stop and destroy are called in the order Android uses.
    instrumentation.callActivityOnPause(connection);
    instrumentation.callActivityOnStop(connection);
    instrumentation.callActivityOnDestroy(connection);
    return home;
  }

  @Test
  public void homeShowsTheAidsProgramsAndItsJobsReachThem() throws Exception {
    HomeActivity home = startOnAids();
    assertEquals(4, HomeActivityTest.service().getPrograms().size());

    HomeActivityTest.tapProgram(home, 2);
    AppHost.advance(2000);
    assertEquals(2, aids[0].getProgram());
    assertEquals(2, aids[1].getProgram());

    // Both aids are read with the same argument 4, before and after the tap.
    int volume = aids[0].getVolume(4);
    home.findViewById(R.id.volumeControl).findViewById(R.id.img_volumeHigh).performClick();
    AppHost.advance(2000);
    assertEquals(volume + 1, aids[0].getVolume(4));
    assertEquals(volume + 1, aids[1].getVolume(4));

    // the wearer changes the program on the aids: their notification reaches the screen
    for (StandInAid aid : aids) {
      aid.selectProgramOnAid(1);
    }
    AppHost.advance(2000);
    // The program key of getCurrentVolume shows that the service took the aids' program change.
    assertEquals(1, HomeActivityTest.service().getCurrentVolume().getProgramKey());
  }

  @Test
  public void bluetoothOffLeadsBackToTheConnectionScreen() throws Exception {
    HomeActivity home = startOnAids();
    BluetoothAdapter.getDefaultAdapter().disable();
    // The adapter is disabled and the state broadcast is sent by the test; home is then expected
    // to start ConnectionActivity and finish.
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
        .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
    AppHost.advance(1000);
    Intent next = shadowOf(home).getNextStartedActivity();
    assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(home.isFinishing());
  }
}
