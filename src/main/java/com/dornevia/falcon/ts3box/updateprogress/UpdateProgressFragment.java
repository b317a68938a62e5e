package com.dornevia.falcon.ts3box.updateprogress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

/**
 * Last page of the TV box update flow; showing it starts the progress screen of its view model.
 */
public final class UpdateProgressFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_tv_box_progress, null, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewModel != null) {
            ((UpdateBoxVm) viewModel).onFragmentVisible();
        }
    }
}
