/*
 * Runs a find-my-hearing-aid radar page that follows the view model's connection state and turns
 * it into icon visibility, a searching dialog, or an automatic choice of side to track. Choosing a
 * side subscribes to that side's signal value on the hosting FeaturesScreen activity and registers
 * its range listener, so each value change then drives the beacon animation and the status text. A
 * Handler sequences the UI: the dialog appears after 100 ms, the search starts 2000 ms after a
 * selection, and 3000 ms later the move-around hint gives way to distance hints. Callbacks are
 * bound only while the page is both resumed and user-visible, and are removed on pause or when the
 * page is hidden. The host activity must be a FeaturesScreen, and newInstance must be used so that
 * the view model is set.
 */
package com.dornevia.falcon.features.beacon;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.beacon.BeaconView;
import com.dornevia.falcon.controls.dialogs.SearchingForHearingAidDialog;
import com.dornevia.falcon.features.FeaturesScreen;
import com.dornevia.falcon.features.findmyha.DialogAttachable;
import com.dornevia.falcon.features.findmyha.FindMyHaFragment;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.util.ObservableFieldCallback;

import java.util.Objects;

/**
 * Handles taps on both hearing-aid icons itself through onClick.
 */
public class BeaconFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "b";

    // Controls
    private BeaconView beaconView;
    private ImageView leftHearingAidView;
    private ImageView rightHearingAidView;
    /**
     * Mirrored through scaleX: 1 when left is selected, -1 when right is selected.
     */
    private ImageView selectedHearingAidView;
    private TextView statusText;
    /**
     * Created in onCreateView, handed to the listener by showDialogRunnable and dismissed by
     * hideDialog.
     */
    private SearchingForHearingAidDialog searchDialog;

    // Local state

    /**
     * Flag indicating that the fragment is visible to the user
     */
    private boolean userVisible;

    /**
     * Set to true by SearchTimeoutTask and back to false on each new selection; while it is false,
     * updateSearchStage leaves the status text alone.
     */
    private boolean searchExpired = false;

    /**
     * Handler for delayed UI tasks
     */
    private final Handler handler = new Handler();

    /**
     * True once searchStartRunnable has run, false again whenever the dialog is shown; read by
     * others through isSearchReady.
     */
    private boolean searchReady = false;

    /**
     * Progress step for tracking progress
     */
    private int progress;

    /**
     * Listener for attaching/detaching dialog
     */
    private DialogAttachable listener;

    /**
     * Provides the hearing aids connection state
     */
    private FindMyHaFragment viewModel;

    /**
     * Null means no side is chosen; otherwise it decides which signal callback and range listener
     * are active.
     */
    private Side selectedSide;

    /**
     * Starts at -1 so the first stage never matches the stage-1 and stage-3 checks in
     * updateSearchStage.
     */
    private int lastSearchStage = -1;

    /**
     * Stores the state that is currently reflected in the screen. Compared against the view model's connection state
     * to determine whether UI update is required.
     * Must be initialized with 'disconnected' state.
     */
    private ConnectionState2 screenReflectedState = ConnectionState2.Disconnected;

    /**
     * Kept so that a new hint can cancel the previous timeout and only one is ever pending.
     */
    private SearchTimeoutTask pendingSearchTask;

    /**
     * Factory method
     */
    public static BeaconFragment newInstance(FindMyHaFragment viewModel) {

        BeaconFragment fragment = new BeaconFragment();
        // The view model is set on the instance, not passed through fragment arguments.
        fragment.viewModel = viewModel;
        return fragment;
    }

    /**
     * Receives searchDialog when showDialogRunnable runs, so it must be set before the page first
     * becomes visible.
     */
    public void setListener(DialogAttachable listener) {
        this.listener = listener;
    }

    /**
     * Disables HAs and shows 'searching dialog' or ends searching and shows hearing aids by evaluating the view model's connection state
     */
    private void initScreen() {

        ConnectionState2 connectionState = viewModel.getState().get();
        LogDispatcher.debug(TAG, "initScreen() | BN-3322 mConnectionState = " + connectionState.toString());

        switch (connectionState) {

            // With no aid connected, both icons are hidden and the dialog is shown after 100 ms;
            // the selection is left as it is.
            case Disconnected: {

                leftHearingAidView.setVisibility(View.GONE);
                rightHearingAidView.setVisibility(View.GONE);
                handler.postDelayed(showDialogRunnable, 100);
                break;
            }

            // With one aid, both icons are hidden because there is nothing to choose. Left is
            // selected when nothing is chosen, and a stale right selection is dropped (text
            // cleared, pending start cancelled) without selecting left.
            case LeftOfOne:
                leftHearingAidView.setVisibility(View.GONE);
                rightHearingAidView.setVisibility(View.GONE);
                hideDialog();

                if (selectedSide == null) {
                    selectLeft();
                } else {
                    if (selectedSide.equals(Side.RIGHT)) {
                        statusText.setText("");
                        cancelSearch();
                        selectedSide = null;
                    }
                }
                break;

            case LeftOfTwo:
                leftHearingAidView.setVisibility(View.VISIBLE);
                rightHearingAidView.setVisibility(View.VISIBLE);
                hideDialog();

                // With two aids, a side is picked only while the page is visible to the user.
                if (userVisible) {

                    if (selectedSide == null) {
                        selectLeft();
                    } else {
                        if (selectedSide.equals(Side.RIGHT)) {
                            statusText.setText("");
                            cancelSearch();
                            selectedSide = null;
                        }
                    }
                }
                break;

            case TwoOfTwo:
                hideDialog();
                leftHearingAidView.setVisibility(View.VISIBLE);
                rightHearingAidView.setVisibility(View.VISIBLE);

                if (userVisible) {

                // Reads the previous state before it is overwritten at the end of the method. For
                // example, with LeftOfTwo shown and no selection, selectRight runs; with LeftOfTwo
                // shown and left selected, nothing changes; with LeftOfOne or RightOfOne shown,
                // neither branch runs.
                if(screenReflectedState.equals(ConnectionState2.LeftOfTwo)){

                    // LeftOfTwo was reflected in the screen. Select the right HA on the UI
                    if(selectedSide == null || selectedSide.equals(Side.RIGHT)){
                        selectRight();
                    }

                }else if((screenReflectedState.equals(ConnectionState2.TwoOfTwo) ||
                        screenReflectedState.equals(ConnectionState2.Disconnected) ||
                        screenReflectedState.equals(ConnectionState2.RightOfTwo))
                        && (selectedSide == null || selectedSide.equals(Side.LEFT))){

                    // TwoOfTwo, Disconnected or RightOfTwo reflected in the screen. Select the left HA
                    selectLeft();
                }
                }
                break;

            // Mirrors the LeftOfOne case, with the sides swapped.
            case RightOfOne:
                leftHearingAidView.setVisibility(View.GONE);
                rightHearingAidView.setVisibility(View.GONE);
                hideDialog();

                if (selectedSide == null) {
                    selectRight();
                } else {
                    if (selectedSide.equals(Side.LEFT)) {
                        statusText.setText("");
                        cancelSearch();
                        selectedSide = null;
                    }
                }
                break;

            // Mirrors the LeftOfTwo case, with the sides swapped.
            case RightOfTwo:
                leftHearingAidView.setVisibility(View.VISIBLE);
                rightHearingAidView.setVisibility(View.VISIBLE);
                hideDialog();

                if (userVisible) {

                    if (selectedSide == null) {
                        selectRight();
                    } else {
                        if (selectedSide.equals(Side.LEFT)) {
                            statusText.setText("");
                            cancelSearch();
                            selectedSide = null;
                        }
                    }
                }
                break;
        }

        // Recorded after the switch so that the next call's TwoOfTwo branch can compare against
        // the state that was on screen.
        screenReflectedState = connectionState;
        LogDispatcher.debug(TAG, "initScreen() | BN-3322 mScreenReflectedState = " + screenReflectedState.toString());
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        LogDispatcher.verbose(TAG, "onCreateView()");

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_beacon_mode, container, false);

        beaconView = view.findViewById(R.id.biew_Beacon);
        leftHearingAidView = view.findViewById(R.id.img_leftHa);
        rightHearingAidView = view.findViewById(R.id.img_rightHa);
        selectedHearingAidView = view.findViewById(R.id.img_selectedHa);
        statusText = view.findViewById(R.id.textStatus);

        // A new dialog is made each time the view is created.
        searchDialog = SearchingForHearingAidDialog.newInstance();

        leftHearingAidView.setOnClickListener(this);
        rightHearingAidView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogDispatcher.verbose(TAG, "onResume()");
        // Binding happens only when visible; if visibility arrives after resume,
        // setUserVisibleHint binds instead.
        if (userVisible) {
            bindConnectionState();
        }
    }

    @Override
    public void onPause() {
        FeaturesScreen featuresScreen = (FeaturesScreen) getActivity();
        Objects.requireNonNull(featuresScreen).getLeftValue().removeOnPropertyChangedCallback(leftSideCallback);
        featuresScreen.getRightValue().removeOnPropertyChangedCallback(rightSideCallback);
        viewModel.getState().removeOnPropertyChangedCallback(connectionStateCallback);
        // Stops a pending search start so that it cannot run while paused.
        handler.removeCallbacks(searchStartRunnable);

        // With no side selected, this takes the right-hand branch.
        if (Side.LEFT.equals(selectedSide)) {
            featuresScreen.unregisterRangeListener(Side.LEFT);
        } else {
            featuresScreen.unregisterRangeListener(Side.RIGHT);
        }

        hideDialog();
        super.onPause();
        LogDispatcher.verbose(TAG, "onPause()");
    }

    /**
     * Starts the radar animation based on the {@link #progress}
     */
    private void startAnimation(int progress, int delay) {

        this.progress = progress;
        Log.d(TAG, "startAnimation(" + progress + "," + delay + ")");
        // Scales progress 0 to 6 into a percentage before dBm conversion: 0 gives 0, 3 gives 50, 6
        // gives 100.
        float val = beaconView.toDbm(progress * 100F / 6);

        beaconView.setSignalStrength(val);
        updateSearchStage(progress);
    }

    private void updateSearchStage(int progress) {

        // Logic should proceed only if time for proposing a move has elapsed
        if(!searchExpired){
            return;
        }

        // Maps stage 0 to "here", 1 to 2 to "close" and 3 to 6 to "away"; any other value leaves
        // the text unchanged but is still recorded.
        switch (progress) {
            case 0:
                statusText.setText(R.string.findmyhas_search_here);
                break;
            case 1:
                // Stage 1 straight after stage 0 keeps "here". For example, 0 then 1 leaves
                // "here", while 2 then 1 shows "close".
                if(lastSearchStage != 0){
                    statusText.setText(R.string.findmyhas_search_close);
                }
                break;
            case 2:
                statusText.setText(R.string.findmyhas_search_close);
                break;
            case 3:
                // Stage 3 straight after stage 2 keeps "close". For example, 2 then 3 stays
                // "close", while 4 then 3 shows "away".
                if(lastSearchStage != 2){
                    statusText.setText(R.string.findmyhas_search_away);
                }
                break;
            case 4:
                statusText.setText(R.string.findmyhas_search_away);
                break;
            case 5:
                statusText.setText(R.string.findmyhas_search_away);
                break;
            case 6:
                statusText.setText(R.string.findmyhas_search_away);
                break;
        }

        lastSearchStage = progress;
    }

    /**
     * Fires 3000 ms after the search hint and applies the latest progress at once, so the text
     * does not wait for the next value change.
     */
    private class SearchTimeoutTask implements Runnable {

        @Override
        public void run() {
            searchExpired = true;
            updateSearchStage(progress);
        }
    }


    private void setSelectedSide(Side side) {

        // The early return keeps the same callback from being added twice.
        if (this.selectedSide == side) {
            return;
        }

        this.selectedSide = side;

        FeaturesScreen activity = (FeaturesScreen) getActivity();
        // Only one side's signal callback stays registered; any value other than LEFT takes the
        // right-hand branch.
        if (Side.LEFT.equals(side)) {
            Objects.requireNonNull(activity).getRightValue().removeOnPropertyChangedCallback(rightSideCallback);
            activity.getLeftValue().addOnPropertyChangedCallback(leftSideCallback);
        } else {
            Objects.requireNonNull(activity).getLeftValue().removeOnPropertyChangedCallback(leftSideCallback);
            activity.getRightValue().addOnPropertyChangedCallback(rightSideCallback);
        }
    }


    private final Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {

            // Skipped when the page is hidden; the ready flag is cleared because the dialog now
            // covers the search.
            if (userVisible) {
                listener.attachDialog(searchDialog);
                searchReady = false;
            }
        }
    };

    /**
     * Runs 2000 ms after a selection when the selected aid is connected. It starts the hint and
     * its timeout, re-enables the icons disabled in onClick and dismisses the dialog.
     */
    private final Runnable searchStartRunnable = new Runnable() {
        @Override
        public void run() {
            searchReady = true;
            showSearchHint();
            leftHearingAidView.setEnabled(true);
            rightHearingAidView.setEnabled(true);
            hideDialog();
        }
    };


    private final Observable.OnPropertyChangedCallback leftSideCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {

            FeaturesScreen featuresScreen = (FeaturesScreen) getActivity();
            // Reads the current left value and its second value from the activity and feeds them
            // to startAnimation.
            startAnimation((Objects.requireNonNull(featuresScreen).getLeftValue()).get(), featuresScreen.getLeftSecondValue().get());
        }
    };

    private final Observable.OnPropertyChangedCallback rightSideCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {

            FeaturesScreen featuresScreen = (FeaturesScreen) getActivity();
            // Same as leftSideCallback, using the right-hand values.
            startAnimation((Objects.requireNonNull(featuresScreen).getRightValue()).get(), featuresScreen.getRightSecondValue().get());
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_leftHa:
                // The tapped icon stays disabled until searchStartRunnable re-enables it;
                // selectLeft enables the other one.
                leftHearingAidView.setEnabled(false);
                selectLeft();
                break;
            case R.id.img_rightHa:
                rightHearingAidView.setEnabled(false);
                selectRight();
                break;
        }
    }

    private void selectLeft() {

        ConnectionState2 connectionState = viewModel.getState().get();
        rightHearingAidView.setEnabled(true);
        resetLeftSelection();

        // The search is scheduled only when a left aid is connected. Otherwise the dialog queued
        // by resetLeftSelection stays up.
        if (connectionState.equals(ConnectionState2.LeftOfOne) ||
                connectionState.equals(ConnectionState2.LeftOfTwo) ||
                connectionState.equals(ConnectionState2.TwoOfTwo)) {

            handler.postDelayed(searchStartRunnable, 2000);
        }

        // Sent on every call, including automatic selection from initScreen, not only on taps.
        AnalyticsEvent.findMyHaButtonUsed(Side.LEFT).send();
    }


    private void selectRight() {

        ConnectionState2 connectionState = viewModel.getState().get();
        leftHearingAidView.setEnabled(true);
        resetRightSelection();

        // The search is scheduled only when a right aid is connected.
        if (connectionState.equals(ConnectionState2.RightOfOne) ||
                connectionState.equals(ConnectionState2.RightOfTwo) ||
                connectionState.equals(ConnectionState2.TwoOfTwo)) {

            handler.postDelayed(searchStartRunnable, 2000);
        }
        AnalyticsEvent.findMyHaButtonUsed(Side.RIGHT).send();
    }

    private void showSearchHint() {

        // Relies on selectedSide being set, which resetLeftSelection or resetRightSelection does
        // before scheduling this through searchStartRunnable.
        String str1 = selectedSide.equals(Side.LEFT) ? getString(R.string.findmyhas_search_left) : getString(R.string.findmyhas_search_right);
        String str2 =  getString(R.string.findmyhas_search_movearound);

        String status =  str1 + "\n" + str2;

        // Cancels an earlier timeout so that the 3000 ms count restarts from this hint.
        if(pendingSearchTask != null){
            handler.removeCallbacks(pendingSearchTask);
        }

        statusText.setText(status);

        pendingSearchTask = new SearchTimeoutTask();
        handler.postDelayed(pendingSearchTask, 3000);
    }


    @Override
    public void setUserVisibleHint(boolean visible) {

        super.setUserVisibleHint(visible);

        LogDispatcher.debug(TAG, "setUserVisibleHint() User visible -> " + visible);
        userVisible = visible;

        if (visible) {
            // Before onResume the views may not exist yet; onResume binds a visible page.
            if (isResumed()) {
                bindConnectionState();
            }
        } else {

            // The activity can be null when the fragment is not attached; nothing is unregistered
            // then.
            FeaturesScreen featuresScreen = (FeaturesScreen) getActivity();
            if (featuresScreen == null) {
                return;
            }

            // Mirrors onPause: removes the selected side's callback and range listener, with right
            // used when no side is selected.
            if(Side.LEFT.equals(selectedSide)) {
                featuresScreen.getLeftValue().removeOnPropertyChangedCallback(leftSideCallback);
                featuresScreen.unregisterRangeListener(Side.LEFT);
            }else{
                featuresScreen.getRightValue().removeOnPropertyChangedCallback(rightSideCallback);
                featuresScreen.unregisterRangeListener(Side.RIGHT);
            }

            viewModel.getState().removeOnPropertyChangedCallback(connectionStateCallback);
            handler.removeCallbacks(searchStartRunnable);
            hideDialog();
        }
    }

    /**
     * Clears the previous search: the text, the expiry flag, any pending start and any timeout. It
     * then moves the signal subscription and range listener to the left and re-shows the dialog
     * 100 ms later, until a search start dismisses it.
     */
    private void resetLeftSelection() {
        statusText.setText("");
        searchExpired = false;
        setSelectedSide(Side.LEFT);

        FeaturesScreen activity = (FeaturesScreen) getActivity();
        Objects.requireNonNull(activity).unregisterRangeListener(Side.RIGHT);
        activity.registerRangeListener(Side.LEFT);

        leftHearingAidView.setBackgroundResource(R.drawable.ic_sheald_icon_selected);
        rightHearingAidView.setBackgroundResource(R.drawable.ic_sheald_icon_not_selected);

        selectedHearingAidView.setScaleX(1.0f);
        handler.removeCallbacks(searchStartRunnable);
        handler.removeCallbacks(pendingSearchTask);

        // Removes any queued show before posting a new one, so at most one is pending.
        hideDialog();
        handler.postDelayed(showDialogRunnable, 100);
    }

    /**
     * Mirrors resetLeftSelection for the right side, mirroring the selected icon through scaleX
     * -1.
     */
    private void resetRightSelection() {
        statusText.setText("");
        searchExpired = false;
        setSelectedSide(Side.RIGHT);

        FeaturesScreen activity = (FeaturesScreen) getActivity();
        Objects.requireNonNull(activity).unregisterRangeListener(Side.LEFT);
        activity.registerRangeListener(Side.RIGHT);

        leftHearingAidView.setBackgroundResource(R.drawable.ic_sheald_icon_not_selected);
        rightHearingAidView.setBackgroundResource(R.drawable.ic_sheald_icon_selected);
        selectedHearingAidView.setScaleX(-1.0f);
        handler.removeCallbacks(searchStartRunnable);
        handler.removeCallbacks(pendingSearchTask);

        hideDialog();
        handler.postDelayed(showDialogRunnable, 100);
    }

    /**
     * Stops a pending search start and the dialog, but not a running search timeout.
     */
    public void cancelSearch() {
        handler.removeCallbacks(searchStartRunnable);
        hideDialog();
    }

    /**
     * Removes dialog from UI
     */
    public void hideDialog() {
        // A queued show is removed first so that the dialog cannot reappear right after being
        // dismissed.
        handler.removeCallbacks(showDialogRunnable);
        if(isDialogShowing()) {
            searchDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        // The dialog counts as showing while it is added to a fragment manager.
        return searchDialog != null && searchDialog.isAdded();
    }

    public boolean isSearchReady() {
        return searchReady;
    }

    /**
     * Binds the view model's connection state with a callback
     */
    private void bindConnectionState() {

        // Since the field is already null, setSelectedSide(null) returns at once. The net effect
        // is that initScreen sees no selection and picks a side anew.
        selectedSide = null;
        setSelectedSide(null);
        // The callback is added before initScreen, so changes after the first evaluation are also
        // seen.
        viewModel.getState().addOnPropertyChangedCallback(connectionStateCallback);
        initScreen();
    }


    private final Observable.OnPropertyChangedCallback connectionStateCallback = new ObservableFieldCallback<ConnectionState2>() {
        @Override
        public void onFieldChanged(ObservableField<ConnectionState2> connectionState) {

            if (connectionState == null) {
                return;
            }

            ConnectionState2 state = connectionState.get();
            LogDispatcher.debug(TAG, "onPropertyChanged() | BN-3322 mConnectionState = " + state.toString());

            // Changes arriving while the activity is finishing are ignored; requireNonNull throws
            // if the fragment is detached.
            if (Objects.requireNonNull(getActivity()).isFinishing()) {
                return;
            }

            // A hidden page ignores state changes; binding again on visibility calls initScreen.
            if (userVisible) {
                initScreen();
            }
        }
    };

}
