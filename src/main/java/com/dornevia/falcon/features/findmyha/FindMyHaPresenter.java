/*
 * Presenter for the find screen. While the screen is shown, it listens to the activity's
 * selected-program, connection-state and connection-ready observables and passes their changes to
 * FindMyHaFragment. onShow registers the callbacks and onHide removes them. The help button opens
 * a help overlay whose items point at the map and search tabs. A search dialog that was open when
 * help opened is hidden first and restarted when the overlay closes, if no search location is
 * ready yet.
 */
package com.dornevia.falcon.features.findmyha;

import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.google.android.material.tabs.TabLayout;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.dialogs.HelpDialogFragment;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.features.FeaturesScreen;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.util.ObservableFieldCallback;
import com.dornevia.widexui.help.HelpItem;

import java.util.ArrayList;
import java.util.List;

public class FindMyHaPresenter extends BaseViewModel implements DialogAttachable {

    private final static String TAG = "b";

    /**
     * Host activity, the same object as the view passed in, cast so its observables and dialog
     * display can be used.
     */
    private final FeaturesScreen activity;

    /**
     * Callback used to update Screen when the Connection state is changed.
     */
    private final Observable.OnPropertyChangedCallback connectionStateCallback = new ObservableFieldCallback<ConnectionState2>() {
        @Override
        public void onFieldChanged(ObservableField<ConnectionState2> ob) {
            // Logs the new value, null included, and forwards it to the fragment even when it is
            // null.
            ConnectionState2 state = ob.get();
            if (state != null) {
                LogDispatcher.debug(TAG, "onPropertyChanged() BN-3322 state = " + state.toString());
            } else {
                LogDispatcher.debug(TAG, "onPropertyChanged() BN-3322 state is NULL");
            }
            ((FindMyHaFragment) getFragment()).setState(state);
        }
    };

    /**
     * Used to restore the current search process.
     */
    private boolean restoreSearch = false;

    /**
     * Callback used to refresh the Map.
     */
    private final Observable.OnPropertyChangedCallback refreshCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            ((FindMyHaFragment) getFragment()).refreshMap();
        }
    };

    private FindMyHaPresenter(ScreenView view, int state, BaseFragment fragment) {
        super(view, state, fragment);
        // The cast means this presenter works only with a FeaturesScreen view.
        activity = (FeaturesScreen) view;
    }

    public static void attach(ScreenView view, int state, BaseFragment fragment) {
        FindMyHaPresenter presenter = new FindMyHaPresenter(view, state, fragment);
        // The view model is set before the fragment is added because the fragment's onCreateView
        // reads it; commitNow runs the transaction at once rather than on a later frame.
        fragment.setViewModel(presenter);

        view.getSupportFragmentManager().beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    @Override
    public void onShow() {
        configureToolbar(true, R.string.general_findmyhas);
        // Each callback is followed by notifyChange so it runs at once with the current value
        // instead of waiting for the next change.
        activity.getSelectedProgram().addOnPropertyChangedCallback(stateCallback);
        activity.getSelectedProgram().notifyChange();

        activity.getConnectionState().addOnPropertyChangedCallback(connectionStateCallback);
        activity.getConnectionState().notifyChange();

        // Connection-ready gets no immediate notify, so the map is refreshed only on later changes
        // of that value.
        activity.getConnectionReady().addOnPropertyChangedCallback(refreshCallback);

        setupOverlay();
    }

    private void setupOverlay() {
        dialogFragment = (DialogHolderFragment)view.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);
        // The overlay starts hidden each time the screen is shown.
        dialogFragment.hide();
        dialogFragment.setOnHideListener(new DialogHolderFragment.OnHideListener() {
            @Override
            public void onHidden() {
                FindMyHaFragment findMyHaFragment = (FindMyHaFragment)getFragment();
                // The search restarts only if a search dialog was open when help opened and the
                // search has no location yet; the flag is then cleared so a later hide does not
                // restart it.
                if (restoreSearch && !findMyHaFragment.hasSearchLocation()) {
                    findMyHaFragment.startSearch();
                }
                restoreSearch = false;
            }
        });

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // The TabLayout's first child holds the tab views: index 0 is the map tab and 1 the search
        // tab, matching the page order set up in FindMyHaFragment.
        final ViewGroup mapViewGroup = (ViewGroup) tabLayout.getChildAt(0);

        setHelpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records whether a search dialog is open, then hides it; the hide listener uses
                // the flag to restart the search.
                restoreSearch = ((FindMyHaFragment)getFragment()).hasSearchResults();
                ((FindMyHaFragment)getFragment()).resetSearch();

                // Four help steps in order, two pointing at the map tab and two at the search tab;
                // paragraphs inside a step are joined with blank lines.
                List<HelpItem> helpItems = new ArrayList<>();

                helpItems.add(new HelpItem(
                        getContentView().getResources().getString(R.string.findmyhas_map),
                        getContentView().getResources().getString(R.string.help_findmyha_map_usemap) + "\n\n" +
                                getContentView().getResources().getString(R.string.help_findmyha_map_ha_moved),
                        mapViewGroup.getChildAt(0),
                        true));
                helpItems.add(new HelpItem(
                        getContentView().getResources().getString(R.string.findmyhas_map),
                        getContentView().getResources().getString(R.string.help_findmyha_map_twomarkers) + "\n\n" +
                                getContentView().getResources().getString(R.string.help_findmyha_map_bluecircle) + "\n\n" +
                                getContentView().getResources().getString(R.string.help_findmyha_map_tapmarkers),
                        mapViewGroup.getChildAt(0),
                        true));
                helpItems.add(new HelpItem(
                        getContentView().getResources().getString(R.string.findmyhas_search),
                        getContentView().getResources().getString(R.string.help_findmyha_search_use),
                        mapViewGroup.getChildAt(1),
                        true));
                helpItems.add(new HelpItem(
                        getContentView().getResources().getString(R.string.findmyhas_search),
                        getContentView().getResources().getString(R.string.help_findmyha_search_circle) + "\n\n" +
                                getContentView().getResources().getString(R.string.help_findmyha_search_ha_icon),
                        mapViewGroup.getChildAt(1),
                        true));

                // Items are handed over before the overlay is shown.
                dialogFragment.showHelpItems(helpItems);
                dialogFragment.show();

                AnalyticsEvent.helpUsedOnScreen(Screen.FIND_MY_HA).send();
            }
        });
    }

    /**
     * Removes exactly the callbacks added in onShow(). Keep the two methods paired so callbacks are
     * never registered twice.
     */
    @Override
    public void onHide() {
        activity.getSelectedProgram().removeOnPropertyChangedCallback(stateCallback);
        activity.getConnectionState().removeOnPropertyChangedCallback(connectionStateCallback);
        activity.getConnectionReady().removeOnPropertyChangedCallback(refreshCallback);
    }

    @Override
    public void attachDialog(HelpDialogFragment dialog) {
        // Dialogs are shown by the host activity rather than by this presenter.
        activity.showDialog(dialog);
    }
}
