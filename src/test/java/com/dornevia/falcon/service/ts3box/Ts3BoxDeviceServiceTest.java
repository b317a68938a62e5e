package com.dornevia.falcon.service.ts3box;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.controls.dialogs.UpdateTVPlayDialog;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Ts3BoxDeviceServiceTest {

  @Test
  public void anOlderBoxFoundByTheScanBringsTheUpdatePrompt() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInHearingAids.install(app);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    new com.dornevia.falcon.storage.DeviceCapabilities(app).setLocationPrimerAccepted(true); // accepted before
    AppHost.bindServices();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    ConnectionActivity connection = AppHost.launch(ConnectionActivity.class, launch);
    AppHost.advance(3000);
    connection.onDemoModeClicked();
    AppHost.advance(3000);
    FragmentActivity home = AppHost.launch(HomeActivity.class, shadowOf(connection).getNextStartedActivity());
    AppHost.advance(1000);

    // the demo aids' TV program streams from a box with an older firmware than the bundled 2.0.0
    new StandInTvBox(app, new byte[] {22, 33, 44, 55}, new byte[] {1, 0, 0}).switchOn();
    // the user turns the program carousel to the TV program
    ((com.dornevia.falcon.controls.programselector.ProgramSelector) home.findViewById(
        com.dornevia.dua.R.id.program_selector)).onFocusChanged(100);
    AppHost.advance(3000);

    UpdateTVPlayDialog prompt = null;
    for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
      if (f instanceof UpdateTVPlayDialog) prompt = (UpdateTVPlayDialog) f;
    }
    assertNotNull(prompt);
    assertTrue(prompt.getDialog().isShowing());
  }
}
