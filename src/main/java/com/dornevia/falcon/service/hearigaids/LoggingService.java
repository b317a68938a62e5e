/*
 * Abstract Service base that logs each lifecycle and memory callback under one tag. Apart from
 * onBind, every callback keeps the platform Service behaviour by calling super. onBind returns
 * null, so clients cannot bind to a subclass unless it overrides onBind. Subclasses that override
 * these methods need to call super to keep the logging.
 */
package com.dornevia.falcon.service.hearigaids;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.dornevia.android.util.log.LogDispatcher;

public abstract class LoggingService extends Service {

  private static final String TAG = "m";

  @Override
  public void onCreate() {
    super.onCreate();
    LogDispatcher.debug(TAG, "onCreate()");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    LogDispatcher.debug(TAG, "onStartCommand()");
    // Returns whatever the platform Service returns, so restart behaviour is unchanged.
    return super.onStartCommand(intent, flags, startId);
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    LogDispatcher.debug(TAG, "onBind()");
    return null;
  }

  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
    LogDispatcher.debug(TAG, "onRebind()");
  }

  @Override
  public boolean onUnbind(Intent intent) {
    LogDispatcher.debug(TAG, "onUnbind()");
    return super.onUnbind(intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogDispatcher.debug(TAG, "onDestroy()");
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    LogDispatcher.debug(TAG, "onConfigurationChanged()");
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    LogDispatcher.debug(TAG, "onLowMemory()");
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    LogDispatcher.debug(TAG, "onTaskRemoved()");
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    LogDispatcher.debug(TAG, "onTrimMemory(" + level + ")");
  }
}
