/*
 * Drives the prompt that offers a firmware update. attach builds the view model, binds it to the
 * prompt fragment and adds that fragment synchronously. onShow then subscribes to the owning
 * screen's connection state, wires the update button and fills the body texts, and onHide
 * unsubscribes. While subscribed, a Disconnected state finishes the owning screen.
 */
package com.dornevia.falcon.firmwareupdater;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentManager;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.util.DeviceUtil;

import java.util.Objects;

public class FirmwareUpdatePromptViewModel extends BaseViewModel {

    private final FirmwareUpdaterViewModel viewModel;
    /**
     * Reads the current value from the owner's field rather than from the sender argument, so it
     * acts on the state held at callback time.
     */
    private final Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ConnectionState2 state = viewModel.getConnectionState().get();
            onConnectionStateChanged(state);
        }
    };

    private FirmwareUpdatePromptViewModel(ScreenView screenView, int containerId, BaseFragment fragment) {
        super(screenView, containerId, fragment);
        // The screen view must implement FirmwareUpdaterViewModel; any other ScreenView fails this
        // cast.
        this.viewModel = (FirmwareUpdaterViewModel) screenView;

    }

    public static void attach(ScreenView view, int containerId, FirmwareUpdaterPromptFragment fragment) {

        FirmwareUpdatePromptViewModel viewModel = new FirmwareUpdatePromptViewModel(view, containerId, fragment);
        fragment.setViewModel(viewModel);
        FragmentManager fragmentManager = view.getSupportFragmentManager();
        // commitNow adds the fragment under R.id.placeholder with tag "vm_fragment" before attach
        // returns; the containerId argument goes only to the base class.
        fragmentManager.beginTransaction()
                .add(R.id.placeholder, fragment,"vm_fragment")
                .commitNow();
    }

    @Override
    public void onShow() {
        viewModel.getConnectionState().addOnPropertyChangedCallback(propertyCallback);
        // Needs the fragment's view to exist, so onShow must run after view creation or
        // requireNonNull throws.
        final View view = Objects.requireNonNull(getFragment().getView());
        final View updateButton = view.findViewById(R.id.update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation to the updater screen is requested before the owner is told of the
                // click.
                Objects.requireNonNull((BaseActivity) getFragment().getActivity()).getConnectionService().navigateTo(v.getContext(), Screen.FIRMWARE_UPDATER);
                viewModel.onUpdateClicked();
            }
        });
        Context context = viewModel.getBaseContext();

        Resources resources = context.getResources();

        final TextView body1View = view.findViewById(R.id.update_body1);
        // Appends a line break to whatever text the view already holds, so each onShow call adds
        // one more.
        String body1Text = body1View.getText().toString() + "\n";
        body1View.setText(body1Text);

        String body4Label = DeviceUtil.getBulletLabel(resources, R.string.update_body4);
        String body5Label = DeviceUtil.getBulletLabel(resources, R.string.update_body5);
        String body6Label = DeviceUtil.getBulletLabel(resources, R.string.update_body6);

        final TextView body4View = view.findViewById(R.id.update_body4);
        final TextView body5View = view.findViewById(R.id.update_body5);
        final TextView body6View = view.findViewById(R.id.update_body6);

        body4View.setText(body4Label);
        body5View.setText(body5Label);
        body6View.setText(body6Label);
    }

    @Override
    public void onHide() {
        viewModel.getConnectionState().removeOnPropertyChangedCallback(propertyCallback);
    }



    /**
     * Only Disconnected finishes the owner; every other state is ignored.
     */
    private void onConnectionStateChanged(@NonNull ConnectionState2 connectionState) {
        if (connectionState.equals(ConnectionState2.Disconnected)) {
            viewModel.finish();
        }
    }

}
