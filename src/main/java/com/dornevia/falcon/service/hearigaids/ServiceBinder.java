/*
 * Static helpers that bind a context to a service class and unbind it again.
 */
package com.dornevia.falcon.service.hearigaids;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Utility for binding service to a context
 */
public class ServiceBinder {

  public static void bindService(Context context, ServiceConnection serviceConnection, Class<?> cls) {
    // BIND_AUTO_CREATE creates the service if needed; the result of bindService is not returned.
    context.bindService(new Intent(context, cls), serviceConnection, Context.BIND_AUTO_CREATE);
  }

  public static void unbindService(Context context, ServiceConnection serviceConnection) {
    context.unbindService(serviceConnection);
  }

}
