/*
 * Starts home on the demo aids and triggers connection states that move the user off home.
 * Forgetting the first listed device leads to the initialization failure screen. An
 * AppUpdateNeeded state passed to NavigationReceiver.navigate opens GameOverActivity, and a repeat
 * of that state does not open it again. Each check launches the started activity with
 * AppHost.follow and compares the shown text with the app's string resource.
 */
package com.dornevia.falcon.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.connection.initializationfailure.InitializationFailureActivity;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.gameover.GameOverActivity;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationReceiverScreensTest {

  /** A hearing aid that fails to initialize while home is shown opens the failure screen. */
  @Test
  public void initializationFailureFromHome() throws Exception {
    Activity home = DemoHome.start();
    HaDeviceService service = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
    // Forgets the first device the service lists. next() throws if the demo start left no devices.
    service.forget(service.getDevices().iterator().next().getId());
    // 500 ms lets the state change reach home, which then starts the failure screen.
    AppHost.advance(500);
    Activity failure = AppHost.follow(home);
    assertTrue(failure instanceof InitializationFailureActivity);
    assertTrue(home.isFinishing());
    assertEquals(failure.getString(R.string.fwupdate_string_01),
        ((TextView) failure.findViewById(R.id.initializationFailureTitle)).getText().toString());
  }

  /** Hearing aids newer than the app: the "app too old" screen, once for repeated states. */
  @Test
  public void appUpdateNeededOpensGameOver() throws Exception {
    Activity home = DemoHome.start();
    // navigate is called directly from home, with null and false as its last two arguments.
    new NavigationReceiver().navigate(home, ConnectionState.AppUpdateNeeded, null, false);
    Activity gameOver = AppHost.follow(home);
    assertTrue(gameOver instanceof GameOverActivity);
    assertEquals(gameOver.getString(R.string.game_over_app_too_old),
        ((TextView) gameOver.findViewById(R.id.game_over_message)).getText().toString());
    // The same state delivered on the game over screen must start no activity.
    new NavigationReceiver().navigate(gameOver, ConnectionState.AppUpdateNeeded, null, false);
    assertEquals(null, org.robolectric.Shadows.shadowOf(gameOver).getNextStartedActivity());
  }
}
