/*
 * Inflates the splash layout with data binding, hands it the view model set on the fragment, and
 * ties that view model to the fragment's lifecycle: onResume calls onShow and onPause calls
 * onHide. setViewModel has to run before the fragment resumes, as ConnectingPresenter.show does
 * before committing.
 */
package com.dornevia.falcon.connection.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.binding.SplashBinding;

/**
 * Fragment that inflates the splash screen layout and binds it to its {@link ConnectingPresenter}.
 */
public class SplashFragment extends BaseFragment
{

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup parent,
                             Bundle savedInstanceState)
    {
        final SplashBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_splash_screen,
                null, true);

        // The cast means only a ConnectingPresenter view model can be bound here; any other type
        // throws ClassCastException.
        binding.setModel((ConnectingPresenter) viewModel);

        DorneviaApp.getInstance().setActive(true);

        return binding.getRoot();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        this.viewModel.onShow();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // onHide stops the dots loop and drops the connection-state callback, so a paused screen
        // gets no state updates.
        this.viewModel.onHide();
    }

    @Override
    public void setViewModel(BaseViewModel baseViewModel)
    {
        this.viewModel = baseViewModel;
    }

}
