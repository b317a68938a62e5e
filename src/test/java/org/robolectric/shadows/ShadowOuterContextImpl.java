package org.robolectric.shadows;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android hands a receiver registered through an Activity that Activity in onReceive (the
 * context's outer context); Robolectric hands the sender's context. The app's NavigationReceiver
 * relies on Android's behaviour, so this shadow delivers to such a receiver with its Activity, as
 * Android does. AppHost.launch sets an activity's outer context, as Android's activity launch does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowOuterContextImpl extends ShadowContextImpl {
  private static final Map<BroadcastReceiver, BroadcastReceiver> DELIVERING = new HashMap<>();

  @RealObject private Context realContext;

  @Implementation
  @Override
  protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    return registerReceiver(receiver, filter, null, null, 0);
  }

  @Implementation
  @Override
  protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
    return registerReceiver(receiver, filter, null, null, flags);
  }

  @Implementation
  @Override
  protected Intent registerReceiver(
      BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
    return registerReceiver(receiver, filter, permission, scheduler, 0);
  }

  @Implementation
  @Override
  protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
      String permission, Handler scheduler, int flags) {
    ShadowInstrumentation instrumentation =
        Shadow.extract(ShadowInstrumentation.getInstrumentation());
    Context outer = ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext");
    BroadcastReceiver registered = receiver;
    if (outer instanceof Activity) {
      registered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          receiver.onReceive(outer, intent);
        }
      };
      DELIVERING.put(receiver, registered);
    }
    return instrumentation.registerReceiverWithContext(
        registered, filter, permission, scheduler, flags, realContext);
  }

  @Implementation
  @Override
  protected void unregisterReceiver(BroadcastReceiver receiver) {
    BroadcastReceiver registered = DELIVERING.remove(receiver);
    super.unregisterReceiver(registered != null ? registered : receiver);
  }
}
