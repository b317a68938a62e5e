package com.dornevia.falcon.service.hearigaids.notification;

import com.dornevia.falcon.service.hearigaids.action.Action;

/**
 * Interface for a notification class used to send data updates to their delegates.
 */
public interface Notifier {

  /**
   * Receives each action to deliver; implementations decide whether it is broadcast or only
   * logged.
   */
  void notify(Action action);
}
