package com.dornevia.falcon;

import android.content.pm.ApplicationInfo;

/**
 * The app as a debuggable build runs it: FLAG_DEBUGGABLE is set on its ApplicationInfo before
 * DorneviaApp.onCreate, as android:debuggable="true" in a debug build's manifest would. A test
 * uses it with @Config(application = DebuggableApp.class).
 */
public class DebuggableApp extends DorneviaApp {
  @Override
  public void onCreate() {
    getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    super.onCreate();
  }
}
