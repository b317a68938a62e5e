/*
 * View model for the update success screen. attach creates it, binds it to the fragment and adds
 * the fragment synchronously under R.id.placeholder. Between onShow and onHide it keeps a callback
 * registered on the owning screen's connection state.
 */
package com.dornevia.falcon.firmwareupdater;

import androidx.databinding.ObservableField;
import androidx.fragment.app.FragmentManager;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.util.ObservableFieldCallback;

public class FirmwareUpdaterSuccessViewModel extends BaseViewModel {

    private final FirmwareUpdaterViewModel viewModel;
    /**
     * Registered in onShow and removed in onHide, so it only hears changes while the screen is
     * shown.
     */
    private final ObservableFieldCallback<ConnectionState2> stateCallback = new ObservableFieldCallback<ConnectionState2>() {
        @Override
        public void onFieldChanged(ObservableField<ConnectionState2> field) {
            ConnectionState2 state = field.get();

        }
    };

    private FirmwareUpdaterSuccessViewModel(ScreenView view, int containerId, BaseFragment fragment) {
        super(view, containerId, fragment);
        // The view passed in must implement FirmwareUpdaterViewModel, or this cast throws.
        viewModel = (FirmwareUpdaterViewModel) view;
    }

    public static void attach(ScreenView view, int containerId, BaseFragment fragment) {
        FirmwareUpdaterSuccessViewModel successViewModel = new FirmwareUpdaterSuccessViewModel(view, containerId, fragment);
        fragment.setViewModel(successViewModel);
        FragmentManager fragmentManager = view.getSupportFragmentManager();
        // Same transaction as the prompt: commitNow adds the fragment under tag "vm_fragment"
        // before attach returns.
        fragmentManager.beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    @Override
    public void onShow() {
        viewModel.getConnectionState().addOnPropertyChangedCallback(stateCallback);
    }

    @Override
    public void onHide() {
        viewModel.getConnectionState().removeOnPropertyChangedCallback(stateCallback);
    }


}
