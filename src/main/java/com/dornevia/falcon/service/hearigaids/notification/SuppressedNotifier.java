/*
 * Replaces delivery with a verbose log line, so actions are recorded but never reach any receiver.
 */
package com.dornevia.falcon.service.hearigaids.notification;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.action.Action;
import com.dornevia.falcon.service.hearigaids.util.IntentFormatter;

/**
 * Notifier that only logs the actions instead of sending them.
 */
public class SuppressedNotifier implements Notifier {

  private final static String TAG = "b";

  @Override
  public void notify(Action action) {
    // Logs the action name followed by its bundle as formatted by IntentFormatter.
    LogDispatcher.verbose(TAG, "notify() | suppressing: " + action.getActionName() + IntentFormatter.formatBundle(action.toBundle()));
  }
}
