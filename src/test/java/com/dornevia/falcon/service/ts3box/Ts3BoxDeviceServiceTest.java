package com.dornevia.falcon.service.ts3box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.dua.R;
import com.dornevia.falcon.controls.dialogs.UpdateTVPlayDialog;
import com.dornevia.falcon.controls.dialogs.UpdateTVPlayFailedDialog;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Ts3BoxDeviceServiceTest {

  private StandInTvBox box;

  /** Demo mode on the TV program, with an older box (1.0.0) near: returns home showing the prompt. */
  private FragmentActivity homeWithUpdatePrompt() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInHearingAids.install(app);
    DemoHome.afterFirstRun();
    ConnectionActivity connection = AppHost.startApp();
    AppHost.advance(3000);
    connection.onDemoModeClicked();
    AppHost.advance(3000);
    FragmentActivity home = AppHost.launch(HomeActivity.class, shadowOf(connection).getNextStartedActivity());
    AppHost.advance(1000);

    // the demo aids' TV program streams from a box with an older firmware than the bundled 2.0.0
    box = new StandInTvBox(app, new byte[] {22, 33, 44, 55}, new byte[] {1, 0, 0}).updatesTo(new byte[] {2, 0, 0});
    box.switchOn();
    // the user turns the program carousel to the TV program
    ((com.dornevia.falcon.controls.programselector.ProgramSelector) home.findViewById(
        com.dornevia.dua.R.id.program_selector)).onFocusChanged(100);
    AppHost.advance(3000);
    return home;
  }

  private static <T> T shown(FragmentActivity activity, Class<T> type) {
    for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(f)) return type.cast(f);
    }
    return null;
  }

  @Test
  public void anOlderBoxFoundByTheScanBringsTheUpdatePrompt() throws Exception {
    UpdateTVPlayDialog prompt = shown(homeWithUpdatePrompt(), UpdateTVPlayDialog.class);
    assertNotNull(prompt);
    assertTrue(prompt.getDialog().isShowing());
  }

  /** From the prompt's Update through the pager's steps; the box is put into update mode. */
  private FragmentActivity runUpdate(FragmentActivity home) throws Exception {
    shown(home, UpdateTVPlayDialog.class).getDialog().findViewById(android.R.id.button1).performClick();
    AppHost.advance(1000);
    FragmentActivity update = (FragmentActivity) AppHost.follow(home);
    for (int next : new int[] {R.id.next, R.id.nextTurnOnTv, R.id.nextPhoneNear, R.id.nextPressButton}) {
      if (next == R.id.nextPressButton) box.pressUpdateButton();
      update.findViewById(next).performClick();
      AppHost.advance(1000);
    }
    AppHost.advance(20000); // connect and transfer the image
    return update;
  }

  @Test
  public void theUpdateFlowFlashesTheBoxAndEndsOnTheNewVersion() throws Exception {
    FragmentActivity update = runUpdate(homeWithUpdatePrompt());
    assertArrayEquals(new byte[] {2, 0, 0}, box.getVersion());
    AppHost.advance(120000); // installing: the timed scan finds the new version
    assertTrue(update.isFinishing());
  }

  @Test
  public void anEraseErrorShowsTheFailureDialog() throws Exception {
    FragmentActivity home = homeWithUpdatePrompt();
    box.answerEraseWith(1);
    FragmentActivity update = runUpdate(home);
    assertNotNull(shown(update, UpdateTVPlayFailedDialog.class));
    assertArrayEquals(new byte[] {1, 0, 0}, box.getVersion());

    update.recreate(); // the phone is turned while the failure shows
    AppHost.advance(1000);
    assertNull(shown((FragmentActivity) DorneviaApp.getInstance().getCurrentActivity(),
        UpdateTVPlayFailedDialog.class));
  }
}
