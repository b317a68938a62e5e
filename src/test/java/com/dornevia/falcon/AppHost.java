package com.dornevia.falcon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's own part of running the app, which Robolectric leaves out: it creates the bound
 * HaDeviceService declared in the manifest and hands its binder to the app's connections.
 */
public final class AppHost {
  private AppHost() {}

  public static Application bindServices() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(Looper.getMainLooper()).idle();
    HaDeviceService service = Robolectric.buildService(HaDeviceService.class).create().get();
    Intent intent = new Intent(app, HaDeviceService.class);
    IBinder binder = service.onBind(intent);
    for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
      connection.onServiceConnected(intent.getComponent(), binder);
    }
    shadowOf(Looper.getMainLooper()).idle();
    return app;
  }

  /**
   * Binds the app's service and starts its launcher activity, the connection screen, as the
   * launcher does.
   */
  public static ConnectionActivity startApp() {
    Application app = bindServices();
    return launch(ConnectionActivity.class,
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
  }

  /**
   * Starts an activity as Android does: its base context's outer context is the activity.
   */
  public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
    T activity = controller.get();
    Context base = activity.getBaseContext();
    while (base instanceof ContextWrapper) { // the app wraps its base context (fonts, locale)
      base = ((ContextWrapper) base).getBaseContext();
    }
    ReflectionHelpers.callInstanceMethod(base, "setOuterContext",
        ReflectionHelpers.ClassParameter.from(Context.class, activity));
    return controller.setup().get();
  }

  /**
   * Starts each activity the app asked to start, as Android would, and returns the last one.
   */
  public static Activity follow(Activity activity) throws ClassNotFoundException {
    Intent next = shadowOf(activity).getNextStartedActivity();
    while (next != null) {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> type =
          (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
      activity = launch(type, next);
      advance(1000);
      next = shadowOf(activity).getNextStartedActivity();
    }
    return activity;
  }

  /**
   * Runs the main looper in 100 ms steps, for at most {@code millis}, until {@code done} holds.
   * Each step also waits a little real time, so work the app starts on its own threads can post
   * its results (the firmware updater sends its first command from a new thread).
   */
  public static boolean advanceUntil(java.util.function.BooleanSupplier done, long millis)
      throws InterruptedException {
    for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
      Thread.sleep(5);
      advance(100);
    }
    return done.getAsBoolean();
  }

  /** Lets the main looper run the posted work of {@code millis} milliseconds. */
  public static void advance(long millis) {
    for (long t = 0; t < millis; t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
  }
}
