package com.dornevia.falcon.firmwareupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.service.hearigaids.ble.StandInAid;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import java.util.ArrayList;
import java.util.List;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The firmware update on the Bluetooth LE path, against the stand-in aids of stubs/ble/java. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the updater's phases are static: one side first
public class FirmwareOnAidsTest {

  @Test
  public void olderAidsTakeEveryPhaseAndRestartOnTheBundledFirmware() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    DemoHome.afterFirstRun();
    StandInAid[] aids = StandInHearingAids.installPair(app);
    for (StandInAid aid : aids) {
      aid.setFirmware("6.0.0R8.40.0C14.0.0"); // needs RF 8.51, main 6.0.6, patch 15.0.0
    }
    ConnectionActivity connection = AppHost.startApp();
    AppHost.advance(5000); // the app connects, reads the versions and opens the update prompt
    Activity activity = AppHost.follow(connection);
    activity.findViewById(R.id.update_button).performClick();

    // run the looper until both sides have moved
    TextView left = activity.findViewById(R.id.left_progress_text);
    TextView right = activity.findViewById(R.id.right_progress_text);
    assertTrue(left.getText() + " " + right.getText(),
        AppHost.advanceUntil(() -> moved(left, "Left") && moved(right, "Right"), 10000));

    // RF, main firmware, restart, patch, restart, then the success screen
    AppHost.advanceUntil(() -> "FIRMWARE_UPDATER_SUCCESS".equals(activity.getIntent().getStringExtra("ScreenExtra")), 60000);
    assertEquals("FIRMWARE_UPDATER_SUCCESS", activity.getIntent().getStringExtra("ScreenExtra"));
    AppHost.advance(5000);
    assertEquals("6.0.6R8.51.0C15.0.0", aids[0].getFirmware());
    assertEquals("6.0.6R8.51.0C15.0.0", aids[1].getFirmware());
  }

  /** Only the left aid is older: the update reports the left side's time, the right none. */
  @Test
  public void anUpdateOfOneSideReportsOnlyThatSidesTime() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    DemoHome.afterFirstRun();
    StandInAid[] aids = StandInHearingAids.installPair(app);
    StandInAid left = aids[0].getAddress().equals(StandInHearingAids.LEFT_ADDRESS) ? aids[0] : aids[1];
    left.setFirmware("6.0.0R8.40.0C14.0.0");
    List<String> times = new ArrayList<>();
    DorneviaApp.getInstance().getCrashReporter().addReporter(event -> {
      if ("firmware_duration".equals(event.getName())) times.add(event.getParams().get("time"));
    });
    ConnectionActivity connection = AppHost.startApp();
    AppHost.advance(5000);
    Activity activity = AppHost.follow(connection);
    activity.findViewById(R.id.update_button).performClick();
    AppHost.advanceUntil(() -> "FIRMWARE_UPDATER_SUCCESS".equals(activity.getIntent().getStringExtra("ScreenExtra")), 60000);
    assertEquals("FIRMWARE_UPDATER_SUCCESS", activity.getIntent().getStringExtra("ScreenExtra"));
    assertFalse(times.isEmpty());
    for (String time : times) { // in seconds; a side never timed would count from 1970
      assertTrue(time, Integer.parseInt(time) < 3600);
    }
  }

  private static boolean moved(TextView progress, String side) {
    return progress.getText().toString().matches(side + ": [1-9][0-9.]*%");
  }
}
