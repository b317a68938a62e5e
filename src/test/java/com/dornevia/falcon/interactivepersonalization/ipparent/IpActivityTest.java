/*
 * End-to-end Robolectric tests of SoundSense Learn in demo mode. openSoundMenu walks from app
 * start to the sound menu. startSoundSenseLearn taps its button, keeps the request in lastRequest
 * and launches IpActivity with it. Tests then tag the session, play A and B, rate with the slider
 * and finish through the progress dialog. Results go back to the sound menu by hand with
 * receiveResult, and aids() reads the settings the service holds, so tests can check what A, B and
 * the learned result put on the aids.
 */
package com.dornevia.falcon.interactivepersonalization.ipparent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.features.DemoHome;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** SoundSense Learn in demo mode, started from the sound menu's button as the user does. */
@RunWith(RobolectricTestRunner.class)
public class IpActivityTest {
  private Intent lastRequest; // the sound menu's request to start SoundSense Learn

  @Test
  public void ratingsOfBMoveTheLearnedSettingToBAndFinishReturnsIt() throws Exception {
    Activity home = openSoundMenu();
    Activity ip = startSoundSenseLearn(home);

    // Got it dismisses the intro, Home and Conversation tag the session, and Next opens the first
    // rating page.
    ip.findViewById(R.id.ipIntroGotIt).performClick();
    AppHost.advance(1000);
    clickText(ip.getWindow().getDecorView(), "Home");
    clickText(ip.getWindow().getDecorView(), "Conversation");
    ip.findViewById(R.id.ipNext).performClick();
    AppHost.advance(1000);

    // lastB keeps the B settings heard in the latest round, and prompt keeps the text of the
    // latest progress dialog.
    int[] lastB = null;
    String prompt = null;
    // Six rounds: each plays A then B, checks that the aids' settings differ between the two,
    // rates B much better with a tap at 90 % of the slider, and goes on with Next.
    for (int i = 0; i < 6; i++) {
      ip.findViewById(R.id.soundProfileA).performClick();
      AppHost.advance(1000);
      int[] a = aids();
      ip.findViewById(R.id.soundProfileB).performClick();
      AppHost.advance(1000);
      lastB = aids();
      assertFalse("A and B differ on the aids", Arrays.equals(a, lastB));
      drag(ip.findViewById(R.id.ipPreferredSoundProfileSeekbar), 0.9f);
      assertEquals("B sounds much better", text(ip, R.id.ipPreferedProfileText));
      ip.findViewById(R.id.ipNext).performClick();
      // 4 s of advance let the work started by Next run before the progress dialog is looked for.
      AppHost.advance(4000);
      DialogFragment dialog = progressDialog(ip);
      if (dialog != null) { // the 25 % threshold is reached
        prompt = ((TextView) dialog.getDialog().findViewById(R.id.ipProgressText)).getText().toString();
        dialog.getDialog().findViewById(R.id.ipProgressContinue).performClick();
        AppHost.advance(500);
      }
    }
    // The last progress dialog shown in the six rounds must have said "Good start".
    assertEquals("Good start", prompt);

    // The small progress bar opens the progress dialog on demand, and its Finish button ends the
    // session.
    ip.findViewById(R.id.ipSmallProgressBar).performClick();
    AppHost.advance(500);
    progressDialog(ip).getDialog().findViewById(R.id.ipProgressFinish).performClick();
    AppHost.advance(500);

    ShadowActivity result = shadowOf(ip);
    assertTrue(ip.isFinishing());
    assertEquals(Activity.RESULT_OK, result.getResultCode());
    IpSavedState state = result.getResultIntent().getParcelableExtra("com.dornevia.dua.IP_SAVED_STATE");
    assertEquals(6, state.getIterations());
    // Each value of getBest is cast to int, dropping any fraction, so it can be compared with the
    // aids' int settings.
    int[] best = new int[state.getBest().length];
    for (int i = 0; i < best.length; i++) {
      best[i] = (int) state.getBest()[i];
    }
    assertArrayEquals("the last B, preferred each time, is learned", lastB, best);
    assertArrayEquals("and stays on the aids", lastB, aids());
  }

  @Test
  public void aConfirmedSessionIsSavedAsAPersonalProgramOnTheHomeCarousel() throws Exception {
    Activity home = openSoundMenu();
    Activity ip = secondSessionPlayingAAndB(home);
    // A tap at 20 % of the track rates on A's side of the slider.
    drag(ip.findViewById(R.id.ipPreferredSoundProfileSeekbar), 0.2f);
    ip.findViewById(R.id.ipNext).performClick();
    AppHost.advance(4000);
    ip.findViewById(R.id.ipSmallProgressBar).performClick();
    AppHost.advance(500);
    progressDialog(ip).getDialog().findViewById(R.id.ipProgressFinish).performClick();
    AppHost.advance(500);

    // The finished session's result goes back to the sound menu, which must then start its naming
    // screen for save-as.
    shadowOf(home).receiveResult(lastRequest, shadowOf(ip).getResultCode(), shadowOf(ip).getResultIntent());
    AppHost.advance(1000);

    ShadowActivity.IntentForResult saveAs = shadowOf(home).getNextStartedActivityForResult();
    assertNotNull("save as opens the name screen", saveAs);
    assertEquals("CHANGE_NAME", saveAs.intent.getStringExtra("ScreenExtra"));
    // Only the low 16 bits of the request code are compared, so any bits above them are ignored;
    // for example, 0x10005 & 0xffff is 5.
    assertEquals(5, saveAs.requestCode & 0xffff);

    @SuppressWarnings("unchecked")
    Class<Activity> screen = (Class<Activity>) Class.forName(saveAs.intent.getComponent().getClassName());
    Activity name = AppHost.launch(screen, saveAs.intent);
    ((TextView) name.findViewById(R.id.programNameEdit)).setText("Cafe");
    name.findViewById(R.id.nextName).performClick();
    AppHost.advance(1000);
    // Icon 2 is chosen before Create, and the naming result is then handed back to the sound menu.
    name.findViewById(R.id.program_icon_2).performClick();
    name.findViewById(R.id.create).performClick();
    AppHost.advance(1000);
    shadowOf(home).receiveResult(saveAs.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
    AppHost.advance(2000);

    // Cafe must be the shown program's title and must also appear somewhere under the program
    // selector.
    assertEquals("Cafe", text(home, R.id.program_title_text_view));
    assertNotNull("on the carousel", find(home.findViewById(R.id.program_selector), "Cafe"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void exitOnTheIntroReturnsNothingToSave() throws Exception {
    Activity home = openSoundMenu();
    Activity ip = startSoundSenseLearn(home);
    assertEquals("the intro hides only its own help icon", 255,
        ip.getDrawable(R.drawable.ic_faq).getAlpha());
    ip.findViewById(R.id.exit).performClick();
    AppHost.advance(500);

    assertTrue(ip.isFinishing());
    // Exit on the intro finishes with RESULT_CANCELED. Once that is handed back, the sound menu
    // must start nothing, and the aids keep {0, 0, 0}.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(ip).getResultCode());
    shadowOf(home).receiveResult(lastRequest, shadowOf(ip).getResultCode(), shadowOf(ip).getResultIntent());
    AppHost.advance(1000);
    assertNull("no save as", shadowOf(home).getNextStartedActivityForResult());
    assertArrayEquals("the aids keep their setting", new int[] {0, 0, 0}, aids());
  }

  /** On the first session's rating page, a tap on the onboarding tip for Next puts it away. */
  @Test
  public void aTapOnTheOnboardingTipPutsItAway() throws Exception {
    Activity ip = startSoundSenseLearn(openSoundMenu());
    ip.findViewById(R.id.ipIntroGotIt).performClick();
    AppHost.advance(1000);
    tagCarAndPlayAAndB(ip);
    drag(ip.findViewById(R.id.ipPreferredSoundProfileSeekbar), 0.2f);
    String tip = ip.getString(R.string.ip_onboarding_next_text);
    clickText(ip.getWindow().getDecorView(), tip);
    AppHost.advance(500);
    // find gives null once no view on the screen shows the tip's text any more.
    assertNull(find(ip.getWindow().getDecorView(), tip));
  }

  /** A session goes on after the screen is recreated (turned), on the pages the system restored. */
  @Test
  public void aRatingIsTakenAfterTheScreenIsRecreated() throws Exception {
    Activity ip = secondSessionPlayingAAndB(openSoundMenu());

    ip.recreate();
    AppHost.advance(1000);
    // recreate replaces the activity, so the old reference is dropped and the current activity is
    // taken from the app before rating.
    ip = DorneviaApp.getInstance().getCurrentActivity();
    drag(ip.findViewById(R.id.ipPreferredSoundProfileSeekbar), 0.2f);
    ip.findViewById(R.id.ipNext).performClick();
    AppHost.advance(4000);
    // Rating and Next after the recreation must not end the session.
    assertFalse(ip.isFinishing());
  }

  /** Demo mode entered from the connection screen's sheet, then Home's "Sound menu" button. */
  private static Activity openSoundMenu() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInHearingAids.install(app); // a phone with Bluetooth LE, no aids paired
    DemoHome.afterFirstRun();
    Activity activity = AppHost.startApp();
    AppHost.advance(15000); // the search times out and the sheet offers demo mode
    // Each follow takes the activity the previous one started, so the walk ends on the sound menu.
    activity = AppHost.follow(activity);
    activity.findViewById(R.id.layout_demo_mode).performClick();
    AppHost.advance(3000);
    activity = AppHost.follow(activity);
    activity.findViewById(R.id.btn_sound_menu).performClick();
    AppHost.advance(1000);
    return AppHost.follow(activity);
  }

  /** A second session (no intro) tagged "Car", on its first rating page with A and B played. */
  private Activity secondSessionPlayingAAndB(Activity home) {
    // Marking the intro as shown before the start makes the session skip the intro.
    new IpStorage(RuntimeEnvironment.getApplication()).setIntroShown(true);
    Activity ip = startSoundSenseLearn(home);
    tagCarAndPlayAAndB(ip);
    return ip;
  }

  /** Tags the session "Car", goes on to its first rating page and plays A and B. */
  private static void tagCarAndPlayAAndB(Activity ip) {
    clickText(ip.getWindow().getDecorView(), "Car");
    ip.findViewById(R.id.ipNext).performClick();
    AppHost.advance(1000);
    ip.findViewById(R.id.soundProfileA).performClick();
    ip.findViewById(R.id.soundProfileB).performClick();
    AppHost.advance(1000);
  }

  /** Taps the sound menu's SoundSense Learn button and starts the activity it asks for. */
  private Activity startSoundSenseLearn(Activity home) {
    View button = home.findViewById(R.id.btn_ip);
    assertEquals("the engine is there, so the button shows", View.VISIBLE, button.getVisibility());
    button.performClick();
    // The button must start an activity for a result. Its intent is kept in lastRequest and is
    // used to launch IpActivity directly.
    lastRequest = shadowOf(home).getNextStartedActivityForResult().intent;
    shadowOf(home).clearNextStartedActivities(); // what the app starts later is looked at afresh
    Activity ip = AppHost.launch(IpActivity.class, lastRequest);
    AppHost.advance(1000);
    return ip;
  }

  private static int[] aids() {
    return DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getSettings().getValues();
  }

  private static DialogFragment progressDialog(Activity ip) {
    DialogFragment dialog = (DialogFragment) ((FragmentActivity) ip).getSupportFragmentManager()
        .findFragmentByTag("ip_progress_dialog");
    // Gives null unless the fragment exists and its dialog is showing, so a dismissed dialog
    // counts as none.
    return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** A finger tap on the slider at {@code fraction} of its track. */
  private static void drag(SeekBar bar, float fraction) {
    long t = SystemClock.uptimeMillis();
    // x is the tap point on the track between the paddings. For example, width 200 with 10 px
    // paddings and fraction 0.9 gives 10 + 0.9 × 180 = 172. The down and up events land on the
    // same point 50 ms apart.
    float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    float y = bar.getHeight() / 2f;
    bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    AppHost.advance(500);
  }

  private static View find(View view, String text) {
    // A depth-first search that returns the first TextView whose text equals text. contentEquals
    // compares against any CharSequence, including styled text.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Taps the tag showing {@code text}. */
  private static void clickText(View root, String text) {
    View clickable = find(root, text);
    // Climbs to the nearest clickable ancestor, for tags that take their clicks on a container.
    // The text must be on screen inside a clickable view; otherwise a null from find, or reaching
    // the top of the hierarchy, ends in an exception.
    while (!clickable.isClickable()) {
      clickable = (View) clickable.getParent();
    }
    clickable.performClick();
    AppHost.advance(500);
  }
}
