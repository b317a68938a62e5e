/*
 * Checks the home screen's controls against the demo aids, reached the way a user reaches it: the
 * connection screen starts, demo mode is tapped, and AppHost follows the started activity. After
 * each tap the looper is advanced, and results are read back from HaDeviceService as program keys,
 * volumes and mute flags, or from the visible texts. The static helpers here are shared with the
 * other home tests. The demo entry that lands on home differs from the plain one only by first
 * calling DemoHome.afterFirstRun, without which the app opens the location primer instead.
 */
package com.dornevia.falcon.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusLeafs;
import com.dornevia.falcon.controls.programselector.ProgramSelector;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.locationprimer.LocationPrimerActivity;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's jobs on the demo aids, entered as a user does from the connection screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  /** Demo mode entered from the connection screen, location accepted as the primer would. */
  static HomeActivity openDemoHome() throws Exception {
    DemoHome.afterFirstRun();
    // The cast fails if the followed activity is not HomeActivity, as happens without
    // afterFirstRun.
    return (HomeActivity) enterDemo();
  }

  /** Taps demo mode on the connection screen and follows the app to the screen it opens. */
  static Activity enterDemo() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInHearingAids.install(app);
    ConnectionActivity connection = AppHost.startApp();
    // Looper time for the connection screen to finish starting before its demo entry is tapped.
    AppHost.advance(3000);
    connection.findViewById(R.id.layout_demo_mode).performClick(); // "Enter demo mode" on the sheet
    AppHost.advance(1000);
    return AppHost.follow(connection);
  }

  static HaDeviceService service() {
    return DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
  }

  /** Taps the carousel icon of the program titled {@code name}; returns that program's key. */
  static int tapProgram(HomeActivity home, String name) {
    ProgramSelector selector = home.findViewById(R.id.program_selector);
    // Only children the RecyclerView has laid out are searched, so the named program must be on
    // screen; otherwise the loop ends and an AssertionError is thrown.
    for (int i = 0; i < selector.getChildCount(); i++) {
      View item = selector.getChildAt(i);
      if (name.contentEquals(((TextView) item.findViewById(R.id.textView_programTitle)).getText())) {
        // The returned key is the adapter's item id at this child's position, not the position
        // itself.
        int key = (int) selector.getAdapter().getItemId(selector.getChildAdapterPosition(item));
        item.findViewById(R.id.imageButton_programIcon).performClick();
        // Looper time for the program change to reach the aids before callers check them.
        AppHost.advance(1000);
        return key;
      }
    }
    throw new AssertionError("no program " + name);
  }

  /** Scrolls the carousel to the program with {@code key} and taps its icon. */
  public static void tapProgram(HomeActivity home, int key) {
    ProgramSelector selector = home.findViewById(R.id.program_selector);
    int position = 0;
    // Scans adapter positions until the item id equals key, so the key must be present in the
    // adapter.
    while (selector.getAdapter().getItemId(position) != key) {
      position++;
    }
    // Scrolling and then advancing 500 ms lays the item out, since
    // findViewHolderForAdapterPosition finds only laid-out holders and would otherwise return
    // null.
    selector.scrollToPosition(position);
    AppHost.advance(500);
    selector.findViewHolderForAdapterPosition(position).itemView
        .findViewById(R.id.imageButton_programIcon).performClick();
    AppHost.advance(1000);
  }

  @Test
  public void tappingAProgramMakesItTheAidsProgram() throws Exception {
    HomeActivity home = openDemoHome();
    // The background is kept so the check after the tap can confirm, by identity, that a different
    // drawable was set.
    Drawable background = home.findViewById(R.id.placeholder).getBackground();
    int key = tapProgram(home, "Music");
    for (HearingAidDevice aid : service().getDevices()) {
      assertEquals(key, aid.getData().getProgramKey());
    }
    assertEquals("Music", text(home, R.id.program_title_text_view));
    assertNotSame(background, home.findViewById(R.id.placeholder).getBackground());
  }

  @Test
  public void volumeUpRaisesBothAidsAndTheBadgeFades() throws Exception {
    HomeActivity home = openDemoHome();
    int left = service().getVolume(Side.LEFT);
    int right = service().getVolume(Side.RIGHT);
    // The volume control's up icon is expected to raise both aids by one.
    home.findViewById(R.id.volumeControl).findViewById(R.id.img_volumeHigh).performClick();
    AppHost.advance(100);
    assertEquals(left + 1, service().getVolume(Side.LEFT));
    assertEquals(right + 1, service().getVolume(Side.RIGHT));
    assertEquals(View.VISIBLE, home.findViewById(R.id.volume_center).getVisibility());
    // The centre badge is 1-based: level 3 shows 4.
    assertEquals(String.valueOf(left + 2), text(home, R.id.volume_center));
    // The badge is expected to hide after 3 s of looper time.
    AppHost.advance(3000);
    assertEquals(View.GONE, home.findViewById(R.id.volume_center).getVisibility());
  }

  @Test
  public void muteIconMutesAndUnmutesBothAids() throws Exception {
    HomeActivity home = openDemoHome();
    home.findViewById(R.id.img_mute).performClick();
    AppHost.advance(100);
    for (HearingAidDevice aid : service().getDevices()) {
      assertTrue(aid.isCurrentProgramEnabled());
    }
    assertEquals("", text(home, R.id.volume_center));
    home.findViewById(R.id.img_mute).performClick();
    AppHost.advance(100);
    for (HearingAidDevice aid : service().getDevices()) {
      assertFalse(aid.isCurrentProgramEnabled());
    }
  }

  @Test
  public void tvPanelSetsTvVolumeTvMuteAndAidVolume() throws Exception {
    HomeActivity home = openDemoHome();
    // Key 100 goes through the int overload, which scrolls to the item; the TV toggle is expected
    // to be visible afterwards.
    tapProgram(home, 100); // the TV program; demo mode streams TV
    assertEquals(100, service().getDevice(Side.LEFT).getData().getProgramKey());
    View toggle = home.findViewById(R.id.imgToggle);
    assertEquals(View.VISIBLE, toggle.getVisibility());
    toggle.performClick();
    AppHost.advance(1000);
    View panel = home.findViewById(R.id.frag_tv);
    assertEquals(View.VISIBLE, panel.getVisibility());
    // The TV volume is read through getSideProgram, which the TV up icon is expected to raise by
    // one on both sides.
    int tv = service().getSideProgram(Side.LEFT);
    int aid = service().getVolume(Side.LEFT);
    // The mute flags are kept so the checks can show that the TV mute changes them and the second
    // tap restores them.
    int flags = service().getDevice(Side.LEFT).getMute();
    panel.findViewById(R.id.volumeControlTV).findViewById(R.id.img_volumeHigh).performClick();
    panel.findViewById(R.id.volumeControlHA).findViewById(R.id.img_volumeHigh).performClick();
    panel.findViewById(R.id.muteTv).performClick();
    // A single advance after all three clicks, so every send is processed before the checks.
    AppHost.advance(500);
    assertEquals(tv + 1, service().getSideProgram(Side.LEFT));
    assertEquals(tv + 1, service().getSideProgram(Side.RIGHT));
    assertEquals(aid + 1, service().getVolume(Side.LEFT));
    assertNotEquals(flags, service().getDevice(Side.LEFT).getMute()); // TV muted on the aids
    panel.findViewById(R.id.muteTv).performClick();
    AppHost.advance(500);
    assertEquals(flags, service().getDevice(Side.LEFT).getMute());
  }

  @Test
  public void batteryStatusAndHelpOpenTheOverlay() throws Exception {
    HomeActivity home = openDemoHome();
    View overlay = home.findViewById(R.id.frag_overlay);
    home.findViewById(R.id.img_batteryStatus).performClick();
    AppHost.advance(1000);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    assertEquals("Battery OK", text(home, R.id.txt_battery_left));
    assertEquals("Battery OK", text(home, R.id.txt_battery_right));
    // Closing the battery view first shows that help opens the same overlay again.
    home.findViewById(R.id.img_close_help).performClick();
    AppHost.advance(1000);
    assertEquals(View.GONE, overlay.getVisibility());
    home.findViewById(R.id.img_help).performClick();
    AppHost.advance(1000);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    assertEquals("Programs", text(home, R.id.help_title));
    // Next moves to another help page, seen here as a change of title.
    home.findViewById(R.id.btn_next).performClick();
    AppHost.advance(500);
    assertNotEquals("Programs", text(home, R.id.help_title));
  }

  @Test
  public void invitationSheetsLeadToTheSoundMenu() throws Exception {
    HomeActivity home = openDemoHome();
    // The first dialog after reaching home is the sound-sense invitation, and Later must dismiss
    // it before programs are tapped.
    Dialog soundSense = ShadowDialog.getLatestDialog(); // first start, app installed long ago
    assertTrue(soundSense.isShowing());
    soundSense.findViewById(R.id.btn_later).performClick();
    AppHost.advance(500);
    assertFalse(soundSense.isShowing());
    // Program 1 is tapped three times, with program 0 between so every tap of 1 changes the
    // program; the tap after the loop is the fourth and must bring the mixer prompt.
    for (int i = 0; i < 3; i++) {
      tapProgram(home, 1); // an MT program; the fourth such selection brings the mixer prompt
      tapProgram(home, 0);
    }
    tapProgram(home, 1);
    Dialog mixer = ShadowDialog.getLatestDialog();
    assertTrue(mixer.isShowing());
    assertEquals("Try the sound mixer", ((TextView) mixer.findViewById(R.id.title)).getText().toString());
    mixer.findViewById(R.id.btn_try_it).performClick();
    AppHost.advance(1000);
    assertFalse(mixer.isShowing());
    Activity mixerScreen = AppHost.follow(home); // through the sound menu to the sound mixer
    assertEquals("Sound mixer", ((TextView) mixerScreen.findViewById(R.id.toolbar_title)).getText().toString());
  }

  @Test
  public void withoutLocationHomeOpensTheLocationPrimer() throws Exception {
    assertTrue(enterDemo() instanceof LocationPrimerActivity); // the primer was never accepted
  }

  @Test
  public void focusLeafSwitchesTheAidsToItsProgram() throws Exception {
    HomeActivity home = openDemoHome();
    // Key -100 opens the directional-focus chooser, which is checked to be visible next.
    tapProgram(home, -100); // the default directional-focus entry
    View chooser = home.findViewById(R.id.directionl_focus_dialog);
    assertEquals(View.VISIBLE, chooser.getVisibility());
    DirectionalFocusLeafs leafs = chooser.findViewById(R.id.directional_focus_leafs);
    // Draws once into an offscreen bitmap of the view's size; frontBounds is read only after that
    // draw.
    leafs.draw(new Canvas(Bitmap.createBitmap(leafs.getWidth(), leafs.getHeight(), Bitmap.Config.ARGB_8888)));
    RectF front = ReflectionHelpers.getField(leafs, "frontBounds");
    // the leaf's tip: the side leaves' boxes overlap the rest of it
    leafs.dispatchTouchEvent(
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, front.centerX(), front.top + 10, 0));
    AppHost.advance(1500);
    assertEquals("Front focus", text(home, R.id.program_title_text_view));
    for (HearingAidDevice aid : service().getDevices()) {
      // Front focus is expected as program key 12 on both aids.
      assertEquals(12, aid.getData().getProgramKey());
    }
    // Tapping the current focus program again reopens the chooser.
    tapProgram(home, 12);
    assertEquals(View.VISIBLE, chooser.getVisibility());
    // The service ignores an aid's program change within 600 ms (wall clock, new Date()) of the
    // last one; a user takes longer than that, the looper's clock does not move the wall clock.
    Thread.sleep(600);
    // goToFirstProgram is expected to return both aids to key 0, titled Universal.
    chooser.findViewById(R.id.goToFirstProgram).performClick();
    AppHost.advance(1000);
    for (HearingAidDevice aid : service().getDevices()) {
      assertEquals(0, aid.getData().getProgramKey());
    }
    assertEquals("Universal", text(home, R.id.program_title_text_view));
  }

  static String text(HomeActivity home, int id) {
    return ((TextView) home.findViewById(id)).getText().toString();
  }
}
