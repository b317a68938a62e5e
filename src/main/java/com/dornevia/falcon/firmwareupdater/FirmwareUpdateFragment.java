/*
 * Fragment for the firmware update screen; it inflates its layout and, on resume, re-runs its view
 * model's onShow when an update is in progress but the aids are disconnected.
 */
package com.dornevia.falcon.firmwareupdater;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwareUpdater;

public class FirmwareUpdateFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.firmware_update_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // The debug text views belong to the host activity's layout, not this fragment's, so they
        // are looked up through the activity and made visible there.
        activity.findViewById(R.id.textView_debugLeft).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.textView_debugRight).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, and only when a left or right update is running and the
        // device service reports the flow state as Disconnected; any connected state skips onShow.
        if(FirmwareUpdater.isUpdateInProgress(Side.LEFT) || FirmwareUpdater.isUpdateInProgress(Side.RIGHT)) {
            HaDeviceService deviceService = DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
            ConnectionState2 currentState = deviceService.getConnectionFlowState();
            if (ConnectionState2.Disconnected.equals(currentState))
                viewModel.onShow();
        }
        super.onResume();
    }

}
