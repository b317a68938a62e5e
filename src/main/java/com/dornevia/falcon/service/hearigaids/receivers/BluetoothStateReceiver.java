/*
 * Relays Bluetooth adapter state broadcasts to a BluetoothAdapterSource. The off and turning-off
 * states are passed on with their state code, and the on state triggers the update that takes no
 * arguments. Other states and other actions are ignored.
 */
package com.dornevia.falcon.service.hearigaids.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.BluetoothAdapterSource;

/**
 * This class will be used to get notified about Bluetooth status changes
 * (i.e. ON/OFF).
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
  private final static String TAG = "b";
  private final BluetoothAdapterSource listener;

  public BluetoothStateReceiver(BluetoothAdapterSource listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
      // Integer.MIN_VALUE is the default when the extra is absent; it matches no case, so nothing
      // is forwarded.
      final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
      switch (state) {
        case BluetoothAdapter.STATE_OFF:
          LogDispatcher.debug(TAG, "BluetoothConnectionReceiver | onReceive() state -> OFF");
          // The constructor accepts a null listener, so each branch checks it before calling.
          if(this.listener != null) {
            this.listener.onConnectionUpdate(state);
          }
          break;
        // Turning off is forwarded the same way as off, so the listener hears about a shutdown on
        // both broadcasts.
        case BluetoothAdapter.STATE_TURNING_OFF:
          LogDispatcher.debug(TAG, "BluetoothConnectionReceiver | onReceive() state -> OFF");
          if(this.listener != null) {
            this.listener.onConnectionUpdate(state);
          }
          break;
        case BluetoothAdapter.STATE_ON:
          LogDispatcher.debug(TAG, "BluetoothConnectionReceiver | onReceive() state -> ON");
          if(this.listener != null)
              this.listener.onConnectionUpdate();
          break;
      }
    }
  }
}
