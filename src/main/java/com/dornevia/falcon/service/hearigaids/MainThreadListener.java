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
  /**
   * Device events go to listener and read results go to hearingAidListener. Each is called only
   * from a runnable posted on handler.
   */
  final private DeviceEventListener listener;
  final private ReadListener hearingAidListener;
  final private Handler handler;

  public MainThreadListener(DeviceEventListener listener, ReadListener hearingAidListener) {
    // The default handler uses the main looper, so every callback runs on the main thread
    // whichever thread called in.
    this(listener, hearingAidListener, new Handler(Looper.getMainLooper()));
  }

  /**
   * Callbacks run on the given handler's looper.
   */
  public MainThreadListener(DeviceEventListener listener, ReadListener hearingAidListener, Handler handler) {
    this.listener = listener;
    this.hearingAidListener = hearingAidListener;
    this.handler = handler;
  }

  private void postOnMainThread(final Runnable runnable) {
    // The call returns before the target runs, and callbacks run in posting order. If the looper
    // is quitting, post returns false and the event is silently lost. Arguments are captured by
    // reference, not copied. A DeviceData or list changed after posting is seen changed by the
    // listener.
    handler.post(runnable);
  }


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

  /**
   * A disconnect runs only after the events already queued before it.
   */
  @Override
  public void onDisconnected2(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onDisconnected2(deviceId);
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
  public void onDeviceConnected3(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onDeviceConnected3(deviceId);
      }
    });
  }

  @Override
  public void onCompatibleDeviceConfirmed2(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onCompatibleDeviceConfirmed2(deviceId);
      }
    });
  }

  @Override
  public void onSoftwareVersionRead3(final String deviceId, final String version, final FirmwareVersion firmwareVersion) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onSoftwareVersionRead3(deviceId, version, firmwareVersion);
      }
    });
  }

  @Override
  public void onPnPRead2(final String deviceId, final HearingAidDevice device) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onPnPRead2(deviceId, device);
      }
    });
  }

  @Override
  public void onManufacturerRead2(final String deviceId, final String ver) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onManufacturerRead2(deviceId, ver);
      }
    });
  }

  @Override
  public void onPropertyChanged(final String deviceId, final String property) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onPropertyChanged(deviceId, property);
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

  @Override
  public void onDeviceConfigRead2(final String deviceId, final DeviceConfig config, StatusListener statusListener) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onDeviceConfigRead2(deviceId, config, statusListener);
      }
    });
  }

  @Override
  public void onDeviceDataRead2(final String deviceId, final DeviceData deviceData) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onDeviceDataRead2(deviceId, deviceData);
      }
    });
  }

  @Override
  public void onProgramRead2(final String deviceId, final DeviceProgram program, StatusListener statusListener) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        hearingAidListener.onProgramRead2(deviceId, program, statusListener);
      }
    });
  }

  @Override
  public void onPersonalProgramListChanged2(final String deviceId, final List<DeviceProgram> personalChannels) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onPersonalProgramListChanged2(deviceId, personalChannels);
      }
    });
  }

  @Override
  public void onProgramChange2(final String deviceId, final DeviceData deviceData, final boolean isProgramChange) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onProgramChange2(deviceId, deviceData, isProgramChange);
      }
    });
  }

  @Override
  public void onMutedStateChanged2(final String deviceId, final int index) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onMutedStateChanged2(deviceId, index);
      }
    });
  }

  @Override
  public void onDeviceDataChanged2(final String deviceId, final DeviceData deviceData) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onDeviceDataChanged2(deviceId, deviceData);
      }
    });
  }

  @Override
  public void onVolumeChange2(final String deviceId, final DeviceData data) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onVolumeChange2(deviceId, data);
      }
    });
  }

  @Override
  public void onSoundMixerChange2(final String deviceId, final DeviceData onSoundMixerChange) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onSoundMixerChange2(deviceId, onSoundMixerChange);
      }
    });
  }

  @Override
  public void onFinetuningChange2(final String deviceId, final DeviceData finetuningChange) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onFinetuningChange2(deviceId, finetuningChange);
      }
    });
  }

  @Override
  public void onTvPair2(final String deviceId) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onTvPair2(deviceId);
      }
    });
  }

  @Override
  public void onProgramUpdated2(final String deviceId, final DeviceProgram programFocus, final boolean isProgramChange) {
    postOnMainThread(new Runnable() {
      @Override
      public void run() {
        listener.onProgramUpdated2(deviceId, programFocus, isProgramChange);
      }
    });
  }
}
