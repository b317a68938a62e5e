/*
 * The constructor is private, so attach is the only way to create the presenter: it sets the
 * presenter on the fragment and adds the fragment to the placeholder, and onShow later sets the
 * toolbar title.
 */
package com.dornevia.falcon.features.connectionguide;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;

/**
 * Shows the steps for connecting the hearing aids, from the nav drawer or the connection screen.
 */
public class ConnectionGuidePresenter extends BaseViewModel {

    private ConnectionGuidePresenter(ScreenView screen, int layoutId, BaseFragment fragment) {
        super(screen, layoutId, fragment);
    }

    public static void attach(ScreenView screen, int layoutId, BaseFragment fragment) {
        fragment.setViewModel(new ConnectionGuidePresenter(screen, layoutId, fragment));
        // commitNow adds the fragment before attach returns, rather than on a later pass of the
        // main thread.
        screen.getSupportFragmentManager().beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    @Override
    public void onShow() {
        configureToolbar(true, R.string.general_connectionguide);
    }

    @Override
    public void onHide() {

    }
}
