/*
 * Fragment holding the firmware update prompt layout, which FirmwareUpdatePromptViewModel binds
 * and fills in.
 */
package com.dornevia.falcon.firmwareupdater;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

public class FirmwareUpdaterPromptFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout attributes on the root element are not applied.
        return inflater.inflate(R.layout.fragment_firmware_updater_prompt, null);
    }



}
