package com.dornevia.android.gptoolbox;

import android.util.Log;

import kotlin.Metadata;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Reflection;

import com.dornevia.android.gptoolbox.impl.GpToolboxIpEngine;

@Metadata(mv = {1, 1, 11}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0002\u0018\0 \u00052\u00020\u0001:\u0001\u0005B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0006\u0010\u0003\u001a\u00020\u0004\u00a8\u0006\u0006", d2 = {"Lcom/dornevia/android/gptoolbox/IpUtils;",
        "", "()V", "isNativeIpSupported", "", "Companion", "gptoolbox-android_release"})
public final class IpUtils {
  public static final Companion Companion = new Companion();
  private static final String LOG_TAG = Reflection.getOrCreateKotlinClass(IpUtils.class).getSimpleName();

  public final boolean isNativeIpSupported() {
    try {
      new GpToolboxIpEngine().close();
      return true;
    } catch (Throwable e) {
      Log.e(LOG_TAG, "Native IP engine unsupported: " + ArraysKt.joinToString(AndroidExtensionsKt.getSupportedAbis(), ", ", "", "", -1, "...", null), e);
      return false;
    } 
  }
  
  public IpUtils() {}
  
  @Metadata(mv = {1, 1, 11}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u0013\u0010\u0003\u001a\u0004\u0018\u00010\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0007", d2 = {"Lcom/dornevia/android/gptoolbox/IpUtils$Companion;",
          "", "()V", "LOG_TAG", "", "getLOG_TAG", "()Ljava/lang/String;", "gptoolbox-android_release"})
  public static final class Companion {
    public final String getLOG_TAG() {
      return IpUtils.LOG_TAG;
    }
    
    private Companion() {}
  }
}
