package com.dornevia.falcon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

  /** Lets the main looper run the posted work of {@code millis} milliseconds. */
  public static void advance(long millis) {
    for (long t = 0; t < millis; t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
  }
}
