package com.dornevia.falcon.util;

import android.content.Context;

import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import kotlin.Metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Metadata(
        mv = {1, 1, 13},
        d1 = {"\0\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u001e\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\f\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00070\u0006\u00a8\u0006\b"},
        d2 = {"Lcom/dornevia/falcon/util/DevDemoModeOptions;", "Lcom/dornevia/falcon/util/DuaDemoModeOptions;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "getRawDevices", "", "Lcom/dornevia/falcon/service/hearigaids/data/models/HaDevice;", "app_dorneviaRelease"}
)
public final class DemoDevices extends DemoDeviceSetup {
   /**
   * Constructs a new DemoDevice mockup.
   *
   * @param context to be used to get resource localization
   */
   public DemoDevices(Context context) {
      super(context);
      List<HearingAidDevice> deviceList = new ArrayList<>();
      Collection<HearingAidDevice> currentDevices = this.devices;
      deviceList.addAll(currentDevices);
      this.devices = deviceList;
   }
}
