/*
 * Decorator that takes every HearingAidsListener callback and posts it as a Runnable to a Handler,
 * so the real listener runs on that handler's looper, which is the main looper by default.
 * Device-event callbacks go to listener and read callbacks go to hearingAidListener. Each call
 * returns at once, before the target runs, and callbacks posted to the same handler run in the
 * order they were posted. Arguments are captured by reference and not copied, so objects changed
 * after posting are seen in their changed state.
 */
package com.dornevia.falcon.service.hearigaids;

import android.os.Handler;
import android.os.Looper;

import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.ble.StatusListener;

import java.util.List;

/**
 * Small decorating class to make sure all messages are posted to the given handler
 */
public class MainThreadListener implements HearingAidsListener {
  final private DeviceEventListener listener;
  final private ReadListener hearingAidListener;
  final private Handler handler;

  public MainThreadListener(DeviceEventListener listener, ReadListener hearingAidListener) {
    // Uses the main looper; the three-argument form accepts any Handler, for example one tied to
    // another Looper.
    this(listener, hearingAidListener, new Handler(Looper.getMainLooper()));
  }

  public MainThreadListener(DeviceEventListener listener, ReadListener hearingAidListener, Handler handler) {
    this.listener = listener;
    this.hearingAidListener = hearingAidListener;
    this.handler = handler;
  }

  /**
   * post always queues the Runnable, so a callback never runs inline, even when called on the
   * handler's own thread.
   */
  private void postOnMainThread(final Runnable runnable) {
    handler.post(runnable);
  }


  /**
   * Device-event callbacks from here to onCompatibleDeviceConfirmed go to listener.
   */
  @Override
  public void onDeviceConnecting(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onDeviceConnecting(deviceId);
      }
    });
  }

  @Override
  public void onScanComplete() {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onScanComplete();
      }
    });
  }

  @Override
  public void onDisconnected(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onDisconnected(deviceId);
      }
    });
  }

  @Override
  public void onDeviceReset(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onDeviceReset(deviceId);
      }
    });
  }

  @Override
  public void onDeviceConnected(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onDeviceConnected(deviceId);
      }
    });
  }

  @Override
  public void onCompatibleDeviceConfirmed(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onCompatibleDeviceConfirmed(deviceId);
      }
    });
  }

  /**
   * onSoftwareVersionRead through onProgramRead are ReadListener callbacks and go to
   * hearingAidListener.
   */
  @Override
  public void onSoftwareVersionRead(final String deviceId, final String version, final FirmwareVersion firmwareVersion) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onSoftwareVersionRead(deviceId, version, firmwareVersion);
      }
    });
  }

  @Override
  public void onPnPRead(final String deviceId, final HearingAidDevice device) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onPnPRead(deviceId, device);
      }
    });
  }

  @Override
  public void onManufacturerRead(final String deviceId, final String ver) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onManufacturerRead(deviceId, ver);
      }
    });
  }

  @Override
  public void onModelNameRead(final String deviceId, final String property) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onModelNameRead(deviceId, property);
      }
    });
  }

  @Override
  public void onInitializationFailed(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onInitializationFailed(deviceId);
      }
    });

  }

  /**
   * statusListener is not declared final but is effectively final, so the anonymous class can
   * capture it.
   */
  @Override
  public void onDeviceConfigRead(final String deviceId, final DeviceConfig config, StatusListener statusListener) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onDeviceConfigRead(deviceId, config, statusListener);
      }
    });
  }

  @Override
  public void onDeviceDataRead(final String deviceId, final DeviceData deviceData) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onDeviceDataRead(deviceId, deviceData);
      }
    });
  }

  @Override
  public void onProgramRead(final String deviceId, final DeviceProgram program, StatusListener statusListener) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onProgramRead(deviceId, program, statusListener);
      }
    });
  }

  /**
   * From here to the end, callbacks go back to listener.
   */
  @Override
  public void onPersonalProgramListChanged(final String deviceId, final List<DeviceProgram> personalChannels) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onPersonalProgramListChanged(deviceId, personalChannels);
      }
    });
  }

  /**
   * The flag is passed through unchanged; the target decides whether to notify.
   */
  @Override
  public void onProgramChange(final String deviceId, final DeviceData deviceData, final boolean isProgramChange) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onProgramChange(deviceId, deviceData, isProgramChange);
      }
    });
  }

  @Override
  public void onMutedStateChanged(final String deviceId, final int index) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onMutedStateChanged(deviceId, index);
      }
    });
  }

  @Override
  public void onDeviceDataChanged(final String deviceId, final DeviceData deviceData) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onDeviceDataChanged(deviceId, deviceData);
      }
    });
  }

  @Override
  public void onVolumeChange(final String deviceId, final DeviceData data) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onVolumeChange(deviceId, data);
      }
    });
  }

  @Override
  public void onSoundMixerChange(final String deviceId, final DeviceData onSoundMixerChange) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onSoundMixerChange(deviceId, onSoundMixerChange);
      }
    });
  }

  @Override
  public void onFinetuningChange(final String deviceId, final DeviceData finetuningChange) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onFinetuningChange(deviceId, finetuningChange);
      }
    });
  }

  @Override
  public void onTvPair(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onTvPair(deviceId);
      }
    });
  }

  @Override
  public void onProgramUpdated(final String deviceId, final DeviceProgram programFocus, final boolean isProgramChange) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onProgramUpdated(deviceId, programFocus, isProgramChange);
      }
    });
  }
}
