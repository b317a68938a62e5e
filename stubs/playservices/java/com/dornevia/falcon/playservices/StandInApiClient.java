// Stand-in for the Google Play services host (it accepts a GoogleApiClient's connection), not project code.
package com.dornevia.falcon.playservices;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.internal.GmsClientEventManager;
import java.lang.reflect.Field;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The client library's GoogleApiClient: the Play services app accepts the connection, so
 * connect() reports onConnected to the registered callbacks; calls run against the stand-ins.
 * zaaw is play-services-base 17.0.0's GoogleApiClient.
 */
@Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
public class StandInApiClient {

  @RealObject private Object client;
  private boolean connected;

  @Implementation
  protected void connect() {
    GmsClientEventManager events = events();
    new Handler(Looper.getMainLooper()).post(() -> {
      connected = true;
      events.enableCallbacks();
      events.onConnectionSuccess(null);
    });
  }

  @Implementation
  protected void reconnect() {
    connect();
  }

  @Implementation
  protected void disconnect() {
    connected = false;
    events().disableCallbacks();
  }

  @Implementation
  protected boolean isConnected() {
    return connected;
  }

  @Implementation
  protected boolean isConnecting() {
    return false;
  }

  @Implementation
  protected <T extends BaseImplementation.ApiMethodImpl<?, ?>> T execute(T call) {
    return call; // answered by the stand-in fused location provider
  }

  private GmsClientEventManager events() {
    for (Field field : client.getClass().getDeclaredFields()) {
      if (field.getType() == GmsClientEventManager.class) {
        try {
          field.setAccessible(true);
          return (GmsClientEventManager) field.get(client);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    throw new IllegalStateException("no event manager in " + client.getClass());
  }
}
