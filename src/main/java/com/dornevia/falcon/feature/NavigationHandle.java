/*
 * Pairs a screen host with the NavigationReceiver that Navigator registers for it. An Activity
 * host is kept typed as an AppCompatActivity and any other Context host as a plain Context, so
 * Navigator can pick the matching register or unregister path.
 */
package com.dornevia.falcon.feature;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dornevia.falcon.ScreenView;

public class NavigationHandle {

  public final NavigationReceiver receiver;

  public final ScreenView host;

  public AppCompatActivity activity;

  public Context context;

  private NavigationHandle(ScreenView host, NavigationReceiver receiver) {
    // At most one of activity and context gets set here; a host that is neither an Activity nor a
    // Context leaves both null.
    if (host instanceof Activity) {
      activity = (AppCompatActivity) host;
    } else if (host instanceof Context) {
      context = (Context) host;
    }
    this.receiver = receiver;
    this.host = host;
  }

  public static NavigationHandle create(@NonNull ScreenView host, @NonNull NavigationReceiver receiver) {
    return new NavigationHandle(host, receiver);
  }
}
