package com.dornevia.falcon.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.connection.device.SplashFragment;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import com.dornevia.falcon.storage.DeviceCapabilities;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The start on a phone with no hearing aid paired, and demo mode entered and left from there. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {

  /**
   * Starts the app as the launcher does; returns the splash. Animation frames run only as
   * AppHost.advance moves the clock (Robolectric would otherwise run the splash's fade at once).
   */
  public static Activity launch() {
    // The pause must be set before the app starts, or the splash's first fade frames would already
    // have run.
    ShadowChoreographer.setPaused(true);
    Application app = RuntimeEnvironment.getApplication();
    StandInHearingAids.install(app);
    return AppHost.startApp();
  }

  /** From the start, "More options" then "Enter demo mode"; returns the screen that opens. */
  public static Activity enterDemoMode() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The user accepted the location primer on an earlier run, so home opens directly.
    Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Both the permission grant and the stored acceptance are set before launch, so that home
    // opens without the location primer in between.
    new DeviceCapabilities(app).setLocationPrimerAccepted(true);
    Activity connection = launch();
    // 4000 ms lets the splash fade and the connection screen show the More options button before
    // it is clicked.
    AppHost.advance(4000);
    connection.findViewById(R.id.more_options).performClick();
    connection.findViewById(R.id.layout_demo_mode).performClick();
    // 5000 ms gives demo mode time to start home. follow then launches each started activity in
    // turn and returns the last one, which is home.
    AppHost.advance(5000);
    return AppHost.follow(connection);
  }

  @Test
  public void startShowsTheSplashThenTheSearchingConnectionScreen() {
    FragmentActivity activity = (FragmentActivity) launch();
    // The splash is the fragment shown under the "vm_fragment" tag right after start.
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("vm_fragment") instanceof SplashFragment);
    assertTrue(activity.findViewById(R.id.logo_splash_image_view).isShown());

    AppHost.advance(2000); // the logo fades out, the connection screen takes its place
    assertTrue(activity.findViewById(R.id.videoView).isShown());
    assertEquals("Searching for hearing aids...", this.<TextView>view(activity, R.id.textStatus).getText().toString());
  }

  @Test
  public void noHearingAidsSaysSoAndMoreOptionsOpensTheSheet() {
    Activity activity = launch();
    // 13000 ms of clock is long enough for the search to end with no aids found. The sheet stays
    // collapsed until More options is tapped.
    AppHost.advance(13000);
    assertEquals("No hearing aids found", this.<TextView>view(activity, R.id.textStatus).getText().toString());
    View sheet = activity.findViewById(R.id.layout_more_menu);
    assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).getState());

    activity.findViewById(R.id.more_options).performClick();
    // 1000 ms lets the bottom sheet finish expanding before its state is read.
    AppHost.advance(1000);
    assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
    // texts keeps only shown TextViews, in child order, so the three visible menu labels must
    // appear in exactly this order.
    assertEquals(Arrays.asList("Enter demo mode", "Connection guide", "Find my hearing aids"), texts(sheet));
  }

  @Test
  public void enteringDemoModeOpensHomeWithTheDemoPrograms() throws Exception {
    Activity home = enterDemoMode();
    assertTrue(home instanceof HomeActivity);
    // The demo flag is read from the bound HaDeviceService, reached through the app singleton.
    assertTrue(DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().isDemoMode());
    List<String> carousel = texts(home.findViewById(R.id.program_selector));
    // Only the first four carousel entries are compared. subList(0, 4) throws if fewer than four
    // are shown.
    assertEquals(Arrays.asList("Universal", "Microphone + telecoil", "Music", "Party"), carousel.subList(0, 4));
  }

  /**
   * On a 720x1280 phone the Exit demo tab shows whole, leaves the drawer button free, and a tap
   * on it asks before demo mode ends.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void exitDemoReturnsToTheConnectionScreen() throws Exception {
    Activity home = enterDemoMode();
    View window = home.getWindow().getDecorView();
    // DemoHome.drawn gives the rectangle the view occupies on screen. It must lie wholly inside
    // the window and must not overlap the drawer button.
    RectF exit = DemoHome.drawn(home.findViewById(R.id.btn_exitDemo));
    // Passing the rectangle as the message shows its coordinates when the check fails.
    assertTrue(exit.toString(), new RectF(0, 0, window.getWidth(), window.getHeight()).contains(exit));
    assertFalse(RectF.intersects(exit, DemoHome.drawn(home.findViewById(R.id.img_navigation_drawer))));
    DemoHome.tap(home.findViewById(R.id.btn_exitDemo));
    AppHost.advance(500);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHost.advance(2000);
    Activity next = AppHost.follow(home);

    assertTrue(next instanceof ConnectionActivity);
    assertTrue(home.isFinishing());
    assertFalse(DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().isDemoMode());
    assertTrue(next.findViewById(R.id.textStatus).isShown());
  }

  @SuppressWarnings("unchecked")
  private <T extends View> T view(Activity activity, int id) {
    // The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
    // caller's assignment.
    return (T) activity.findViewById(id);
  }

  /**
   * Recursion stops at any view that is not shown, so a hidden group hides all its children. A
   * shown TextView adds its text even when that text is empty. Any other view adds nothing.
   */
  private static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    if (view.isShown() && view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view.isShown() && view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts;
  }
}
