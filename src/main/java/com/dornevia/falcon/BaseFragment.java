/*
 * Base for fragments that forward lifecycle, permission and activity-result events to a
 * BaseViewModel set through setViewModel. On resume the view model is shown and on pause hidden,
 * both only while the app reports pending. A resume is skipped when the launching screen needs a
 * connection, a device is connected and its connection flow state is Disconnected.
 */
package com.dornevia.falcon;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

import java.util.Objects;

public abstract class BaseFragment extends Fragment {
    protected BaseViewModel viewModel;

    public void setViewModel(BaseViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onResume() {
        super.onResume();
        Screen screen = null;
        // ScreenExtra is optional here: without it, screen stays null and shouldConnect is false.
        // requireNonNull throws if the fragment has no activity.
        if (Objects.requireNonNull(getActivity()).getIntent().hasExtra("ScreenExtra")) {
            screen = Screen.valueOf(getActivity().getIntent().getStringExtra("ScreenExtra"));
        }
        boolean shouldConnect = (screen != null) && (screen.connectionShouldBeEstablished());
        if ((DorneviaApp.getInstance().getHearingAidService().isDeviceConnected()) && (shouldConnect)) {
            ConnectionState2 status = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().getConnectionFlowState();
            if (ConnectionState2.Disconnected.equals(status)) {
                return;
            }
        }
        if (DorneviaApp.getInstance().isPending()) {
            this.viewModel.onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DorneviaApp.getInstance().isPending()) {
            this.viewModel.onHide();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike onActivityResult below, there is no null check, so viewModel must be set before
        // permission results arrive.
        this.viewModel.handlePermissionResult(requestCode, permissions, grantResults);
    }

    public BaseViewModel getViewModel() {
        return this.viewModel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.viewModel != null) {
            this.viewModel.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
