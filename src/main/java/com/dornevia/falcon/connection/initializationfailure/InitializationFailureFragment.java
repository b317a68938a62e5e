package com.dornevia.falcon.connection.initializationfailure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

/**
 * Content of the initialization-failure screen; InitializationFailureVm fills its texts and the
 * "more options" row.
 */
public class InitializationFailureFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_initialization_failure, container, false);
    }
}
