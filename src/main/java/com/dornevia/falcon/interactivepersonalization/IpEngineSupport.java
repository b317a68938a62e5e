/*
 * Probes whether the native engine can run on this device by constructing a GpToolboxIpEngine and
 * closing it at once. On any failure it logs the device ABIs and the error and answers false. The
 * probe builds a new engine on every call, so callers that check often may want to keep the
 * result.
 */
package com.dornevia.falcon.interactivepersonalization;

import android.annotation.SuppressLint;
import android.os.Build;

import com.dornevia.android.gptoolbox.impl.GpToolboxIpEngine;
import com.dornevia.android.util.log.LogDispatcher;

import java.util.Arrays;

public class IpEngineSupport {

    private IpEngineSupport() {
        // utility class, no instantiation
    }

    private static final String logTag = "c";

    public static boolean isNativeEngineSupported() {
        try {
            new GpToolboxIpEngine().close();
            return true;
        } catch (Throwable t) {
            LogDispatcher.warn(logTag, "Device ABIs: " + Arrays.toString(getDeviceAbis()));
            LogDispatcher.error(logTag, "Native IP engine unsupported", t);
            return false;
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private static String[] getDeviceAbis() {
        // SUPPORTED_ABIS exists from API 21 on. Older devices expose a primary ABI and a secondary
        // one that is empty when absent, which the next branch leaves out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS;
        } else if (Build.CPU_ABI2.isEmpty()) {
            return new String[] {Build.CPU_ABI};
        } else {
            return new String[] {Build.CPU_ABI, Build.CPU_ABI2};
        }
    }
}
