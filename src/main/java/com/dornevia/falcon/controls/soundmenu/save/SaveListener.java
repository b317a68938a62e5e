/*
 * Callback for the save flow's chosen action, with an empty nested listener type.
 */
package com.dornevia.falcon.controls.soundmenu.save;

public interface SaveListener {
  void onSave(String action);

  interface SaveCloseListener {
  }
}
