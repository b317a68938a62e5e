package com.dornevia.falcon.features;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.dornevia.dua.R;
import com.dornevia.falcon.AppHost;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.service.hearigaids.ble.StandInHearingAids;
import com.dornevia.falcon.storage.DeviceCapabilities;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test side: the app in demo mode on its home screen, and the user's taps. */
public final class DemoHome {
  private DemoHome() {}

  /**
   * Starts the app, enters demo mode as the connection screen's "Enter demo mode" does and
   * returns the home screen. Location is granted and its primer accepted, as after a first run.
   */
  public static Activity start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInHearingAids.install(app);
    afterFirstRun();
    ConnectionActivity connection = AppHost.startApp();
    AppHost.advance(3000);
    connection.onDemoModeClicked();
    AppHost.advance(2000);
    return AppHost.follow(connection);
  }

  /**
   * With the stand-in aids installed: starts the app as after a first run, lets it connect them
   * and returns the home screen past the first home's TV help.
   */
  public static Activity startConnected() throws Exception {
    afterFirstRun();
    Activity home = AppHost.startApp();
    AppHost.advance(5000); // the app finds and connects the stand-in aids
    home = AppHost.follow(home);
    tap(home.findViewById(R.id.img_close_help)); // the first home's TV help
    AppHost.advance(1000);
    return home;
  }

  /** As after a first run: location is granted and its primer accepted. */
  public static void afterFirstRun() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    new DeviceCapabilities(app).setLocationPrimerAccepted(true);
  }

  /** Opens the nav drawer, taps its row showing {@code text} and returns the activity it opens. */
  public static Activity drawer(Activity home, int text) throws Exception {
    tap(home.findViewById(R.id.img_navigation_drawer));
    DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
    // Robolectric draws no frames, and the drawer slides open in computeScroll of each frame.
    for (int frame = 0; frame < 60 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
      drawer.computeScroll();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
    RecyclerView list = home.findViewById(R.id.navDrawerRecyclerView);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (texts(row).contains(home.getString(text))) {
        tap(row);
        AppHost.advance(500);
        return AppHost.follow(home);
      }
    }
    throw new AssertionError("no drawer row " + home.getString(text) + " in " + texts(list));
  }

  /** Opens the sound menu from the home screen and returns it (home, showing SOUND_MENU). */
  public static Activity soundMenu(Activity home) throws Exception {
    home.findViewById(R.id.btn_sound_menu).performClick();
    AppHost.advance(1000);
    return AppHost.follow(home);
  }

  /**
   * Android stops an activity under a full-screen one and starts it again when that one
   * finishes; AppHost.follow leaves the caller running, so this plays the return.
   */
  public static void backTo(Activity activity) {
    Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    instrumentation.callActivityOnPause(activity);
    instrumentation.callActivityOnStop(activity);
    instrumentation.callActivityOnRestart(activity);
    instrumentation.callActivityOnStart(activity);
    instrumentation.callActivityOnResume(activity);
    ReflectionHelpers.callInstanceMethod(activity, "onPostResume");
    AppHost.advance(1000);
  }

  /** Scrolls {@code list} to the row that shows {@code text}, as a swipe would, and taps it. */
  public static void tapRow(RecyclerView list, String text) {
    for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
      list.scrollToPosition(position);
      AppHost.advance(100);
      for (int i = 0; i < list.getChildCount(); i++) {
        View row = list.getChildAt(i);
        if (texts(row).contains(text)) {
          clickable(row).performClick();
          AppHost.advance(1000);
          return;
        }
      }
    }
    throw new AssertionError("no row " + text + " in " + texts(list));
  }

  private static View clickable(View view) {
    if (view.hasOnClickListeners()) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = clickable(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * A finger tap at the centre of {@code view} as it is drawn (moved, turned), delivered to its
   * window; a view drawn over it takes the tap instead.
   */
  public static void tap(View view) {
    RectF drawn = drawn(view);
    float x = drawn.centerX();
    float y = drawn.centerY();
    View window = view.getRootView();
    long now = SystemClock.uptimeMillis();
    window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** Where {@code view} is drawn in its window, after its margins and turns. */
  public static RectF drawn(View view) {
    RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
    Matrix toWindow = new Matrix();
    view.transformMatrixToGlobal(toWindow);
    toWindow.mapRect(bounds);
    return bounds;
  }

  /** The texts the user sees under {@code view}, separated by " | ". */
  public static String texts(View view) {
    StringBuilder out = new StringBuilder();
    collect(view, out);
    return out.toString();
  }

  private static void collect(View view, StringBuilder out) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append(" | ");
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }
}
