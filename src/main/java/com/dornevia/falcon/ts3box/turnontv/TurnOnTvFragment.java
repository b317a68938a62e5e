package com.dornevia.falcon.ts3box.turnontv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

/**
 * Page of the TV box update flow. Its next button is enabled again whenever the page is shown.
 */
public final class TurnOnTvFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_tv_box_turn_on_tv, null, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            getView().findViewById(R.id.nextTurnOnTv).setEnabled(true);
        }
    }
}
