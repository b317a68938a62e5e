package com.dornevia.falcon.connection.initializationfailure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseHearingAidActivity;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.controls.dialogs.HelpDialogFragment;
import com.dornevia.falcon.feature.NavigationHandle;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.service.DeviceServiceManager;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

/**
 * Activity for showing that an attempt of initialization has failed.
 *
 */
@Metadata(mv = {1, 1, 13}, d1 = "\0H\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u001a2\u00020\u00012\u00020\u0002:\u0001\u001aB\u0005\u00a2\u0006\u0002\u0010\u0003J\b\u0010\f\u001a\u00020\rH\u0016J\u0012\u0010\u000e\u001a\u00020\r2\b\u0010\u000f\u001a\u0004\u0018\u00010\u0010H\u0014J\b\u0010\u0011\u001a\u00020\rH\u0014J\b\u0010\u0012\u001a\u00020\rH\u0014J\b\u0010\u0013\u001a\u00020\rH\u0014J\u0010\u0010\u0014\u001a\u00020\r2\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\u0010\u0010\u0017\u001a\u00020\r2\u0006\u0010\u0018\u001a\u00020\u0019H\u0016R\u0010\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0006\u001a\u0004\u0018\u00010\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\b\u001a\u0004\u0018\u00010\tX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u000bX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u001b", d2 = {"Lcom/dornevia/falcon/connection/initializationfailure/InitializationFailureActivity;",
        "Lcom/dornevia/falcon/BaseActivity;",
        "Lcom/dornevia/falcon/connection/initializationfailure/InitializationFailureModel;", "()V", "mConnectionHandler",
        "Lcom/dornevia/falcon/connection/initializationfailure/InitializationFailureConnectionHandler;", "mDeviceService",
        "Lcom/dornevia/falcon/service/hearigaids/HaDeviceService;", "mHandle", "Lcom/dornevia/falcon/navigation/Handle;",
        "successfulListener",
        "Lcom/dornevia/falcon/connection/initializationfailure/InitializationFailureConnectionHandler$SuccessfulUpdateListener;",
        "onBackPressed", "", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onDestroy", "onPause",
        "onResume", "setContentView", "layoutResId", "", "setScreen", "screen", "Lcom/dornevia/falcon/navigation/Screen;",
        "Companion", "app_dorneviaRelease"})
public final class InitializationFailureActivity extends BaseHearingAidActivity implements InitializationFailureModel {

    public static final Companion companion = new Companion(null);

    private static final String LOG_TAG = InitializationFailureActivity.class.getSimpleName();
    private static final IntentFilter CONNECTION_FLOW_INTENT_FILTER = new IntentFilter("ActionConnected");

    private NavigationHandle mHandle;
    private HaDeviceService mDeviceService;
    private InitializationFailureConnectionHandler mConnectionHandler;
    private final InitializationFailureConnectionHandler.SuccessfulUpdateListener successfulListener = (InitializationFailureConnectionHandler.SuccessfulUpdateListener) new InitializationFailureConnectionHandler.SuccessfulUpdateListener() {
        @Override
        public void navigateToConnectionScreen() {
            finish();
            getNavigator$p(InitializationFailureActivity.this).navigateTo((Context) InitializationFailureActivity.this, Screen.CONNECTION);
        }

        @Override
        public void navigateToHomeScreen() {
            finish();
            getNavigator$p(InitializationFailureActivity.this).navigateTo((Context) InitializationFailureActivity.this, Screen.HOME);
        }
    };

    public static final Navigator getNavigator$p(InitializationFailureActivity $this) {
        return $this.connectionService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_updater);
        Screen initialScreen = Screen.INITIALIZATION_FAILED;
        if (getIntent().hasExtra("ScreenExtra")) {
            String stringExtra = getIntent().getStringExtra("ScreenExtra");
            Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(Na\u2026ionActivity.SCREEN_EXTRA)");
            initialScreen = Screen.valueOf(stringExtra);
        }
        this.mHandle = this.connectionService.attach((ScreenView) this, initialScreen);
        DorneviaApp instance = DorneviaApp.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "DorneviaApp.getInstance()");
        DeviceServiceManager dorneviaSdk = instance.getHearingAidService();
        Intrinsics.checkExpressionValueIsNotNull(dorneviaSdk, "DorneviaApp.getInstance().dorneviaSdk");
        this.mDeviceService = dorneviaSdk.getHaDeviceService();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        applyFullscreenUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.connectionService.registerReceiver(this.mHandle);
        if (this.mConnectionHandler == null) {
            this.mConnectionHandler = new InitializationFailureConnectionHandler(this.successfulListener);
        }
        registerReceiver((BroadcastReceiver) this.mConnectionHandler, CONNECTION_FLOW_INTENT_FILTER);
        HaDeviceService haDeviceService = this.mDeviceService;
        ConnectionState model = null;
        ConnectionState2 connectionState = haDeviceService != null ? haDeviceService.getConnectionFlowState() : null;
        HaDeviceService haDeviceService2 = this.mDeviceService;
        if (haDeviceService2 != null) {
            model = haDeviceService2.getModel();
        }
        InitializationFailureConnectionHandler initializationFailureConnectionHandler = this.mConnectionHandler;
        if (initializationFailureConnectionHandler == null) {
            Intrinsics.throwNpe();
        }
        initializationFailureConnectionHandler.handleConnectionState(connectionState, model);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.connectionService.unregisterReceiver(this.mHandle);
        unregisterReceiver((BroadcastReceiver) this.mConnectionHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.connectionService.detach(this.mHandle);
    }

    @Override
    public void showScreen(Screen screen) {
        Intrinsics.checkParameterIsNotNull(screen, "screen");
        getIntent().putExtra("ScreenExtra", screen.name());
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void showDialog(HelpDialogFragment dialog) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, "dialog");
    }

    @Metadata(mv = {1, 1, 13}, d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0016\u0010\u0005\u001a\n \u0007*\u0004\u0018\u00010\u00060\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\b", d2 = {"Lcom/dornevia/falcon/connection/initializationfailure/InitializationFailureActivity$Companion;",
            "", "()V", "CONNECTION_FLOW_INTENT_FILTER", "Landroid/content/IntentFilter;", "LOG_TAG", "",
            "kotlin.jvm.PlatformType", "app_dorneviaRelease"})
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
