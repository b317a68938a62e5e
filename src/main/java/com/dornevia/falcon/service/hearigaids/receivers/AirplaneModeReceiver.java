package com.dornevia.falcon.service.hearigaids.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.dornevia.falcon.service.BluetoothAdapterSource;

/**
 * This receiver will be used to get notified about Airplane Mode changes
 */
@Metadata(
        mv = {1, 1, 13},
        d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u000e2\u00020\u0001:\u0001\u000eB\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\b\u001a\u00020\t2\b\u0010\n\u001a\u0004\u0018\u00010\u000b2\b\u0010\f\u001a\u0004\u0018\u00010\rH\u0016R\u001a\u0010\u0002\u001a\u00020\u0003X\u0080\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\u0004\u00a8\u0006\u000f",
        d2 = {"Lcom/dornevia/falcon/service/hearigaids/device/receivers/AirplaneModeConnectionReceiver;", "Landroid/content/BroadcastReceiver;", "mListener", "Lcom/dornevia/falcon/service/BluetoothConnectionListener;", "(Lcom/dornevia/falcon/service/BluetoothConnectionListener;)V", "getMListener$service_release", "()Lcom/dornevia/falcon/service/BluetoothConnectionListener;", "setMListener$service_release", "onReceive", "", "context", "Landroid/content/Context;", "intent", "Landroid/content/Intent;", "Companion", "service_release"}
)
public final class AirplaneModeReceiver extends BroadcastReceiver {

    public static final Companion Companion = new Companion(null);

    private BluetoothAdapterSource listener;

    public AirplaneModeReceiver(BluetoothAdapterSource listener) {
        Intrinsics.checkParameterIsNotNull(listener, "mListener");
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If Airplane Mode is off
        if (Intrinsics.areEqual(intent != null ? Boolean.valueOf(intent.getBooleanExtra("state", false)) : null, Boolean.valueOf(false))) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                listener.onConnectionUpdate();
            }
        } else {
            BluetoothAdapterSource currentListener = this.listener;
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            Intrinsics.checkExpressionValueIsNotNull(defaultAdapter, "BluetoothAdapter.getDefaultAdapter()");
            currentListener.onConnectionUpdate(defaultAdapter.getState());
        }
    }

    @Metadata(
            mv = {1, 1, 13},
            d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005",
            d2 = {"Lcom/dornevia/falcon/service/hearigaids/device/receivers/AirplaneModeConnectionReceiver$Companion;", "", "()V", "ACTION", "", "service_release"}
    )
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
