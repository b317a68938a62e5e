package com.dornevia.falcon.service.hearigaids.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.action.Action;

/**
 * Used to relay requested info back to a broadcast listener.
 *
 * This class is responsible for sending delegate method responses as broadcast messages.
 */
public class BroadcastNotifier implements Notifier {

  private final static String TAG = "a";

  private Context context;

  public BroadcastNotifier(Context context) {
    this.context = context;
  }

  /**
   * Creates an intent from the provided action and appends the action's data to the intent's Extra
   * fields. Triggers sending of the the created intent system wide.
   *
   * @param action the broadcast
   */
  @Override
  public void notify(Action action) {

    // A null bundle is only logged here; the intent is still broadcast below, just without extras.
    if(action.toBundle() == null) {
      LogDispatcher.warn(TAG, "notify() | action: "
          + action.getActionName() + " not notified because Bundle data is null");
    }

    Intent intent = new Intent(action.getActionName());
    // toBundle() is called up to four times per notify, so these checks assume it returns the same
    // result on each call.
    if(action.toBundle() != null) {
      intent.putExtras(new Bundle(action.toBundle()));
    }

    // Logging runs before the broadcast is sent.
    logProgramChange(action.toBundle(), action.getActionName());
    context.sendBroadcast(intent);
  }

  private void logProgramChange(Bundle data, String actionName) {
    // Only the action named ActionProgramChanged is logged, reading its program from the
    // ExtraProgram parcelable.
    if ("ActionProgramChanged".equals(actionName) && data != null) {
      final HearingAidProgram programInfo = data.getParcelable("ExtraProgram");
      if (programInfo != null) {
        LogDispatcher.warn(TAG, "logProgramChangeNotifier() | getProgramKey =  " + programInfo.getProgramKey() + "; getBasedOnProgramKey =  " + programInfo.getBasedOnProgramKey());
      } else {
        LogDispatcher.warn(TAG, "logProgramChangeNotifier() | programInfo is NULL");
      }
    }
  }
}
