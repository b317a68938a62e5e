package com.dornevia.falcon.ts3box.update;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

/**
 * Holds the pager of the TV box update flow. TvBoxUpdatePresenter.attach adds it.
 */
public class TvBoxUpdateFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_tv_box, container, false);
    }
}
