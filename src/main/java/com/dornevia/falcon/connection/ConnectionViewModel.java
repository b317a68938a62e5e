/*
 * Drives the connection screen's status message, the more-options bottom sheet and the touch
 * feedback on menu rows. onShow wires the views, observes the host's connection state field and,
 * after a one-second delay, syncs to the current state; handleConnectionState then picks the
 * status message. SpanFader fades in the last three characters of the message (the appended dots
 * while searching or connecting) over two seconds. animatorListener restarts that fade each time
 * it ends, as long as shouldAnimate holds. onHide removes the pending delay, the state callback
 * and the animator listeners, so onShow and onHide need to be called in pairs.
 */
package com.dornevia.falcon.connection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.storage.DeviceCapabilities;
import com.dornevia.falcon.drawables.FadeAnimations;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.util.ObservableFieldCallback;

public class ConnectionViewModel extends BaseViewModel {

    private static final String TAG = "com.dornevia.falcon.connection.d";

    private View dimView;
    private ConnectionView connectionView;
    private View moreOptionsView;
    private TextView moreOptionsText;
    private TextView statusText;
    /**
     * Becomes true after the first one-second delay and is never reset, so later onShow calls sync
     * at once instead of waiting again.
     */
    private boolean delayElapsed = false;
    /**
     * The last state handled, read by shouldAnimate. It starts at NotConnected, which counts as an
     * animating state.
     */
    private ConnectionState connectionState = ConnectionState.NotConnected;
    private ObjectAnimator animator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            delayElapsed = true;
            syncConnectionState();
        }
    };
    /**
     * Starts empty, but the constructor sets the searching message with "..." appended. That
     * guarantees at least three characters before startDotsAnimation first takes length minus 3.
     */
    public final ObservableField<String> statusMessage = new ObservableField<>("");

    /**
     * Survives hide and show, so onShow does not collapse a sheet the user had expanded.
     */
    private boolean moreMenuExpanded = false;

    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Detaches the finished animator. While shouldAnimate holds, a fresh animator with new
            // spans replaces it, giving an endless fade loop.
            animation.removeAllListeners();
            animation.cancel();
            if (shouldAnimate()) {
                startDotsAnimation();
            }
        }

    };

    /**
     * Runs on every change to the activity's connection state field and passes the new value to
     * handleConnectionState.
     */
    private final Observable.OnPropertyChangedCallback connectionStateCallback = new ObservableFieldCallback<ConnectionState>() {
        @Override
        public void onFieldChanged(final ObservableField<ConnectionState> field) {
            final ConnectionState state = field.get();
            LogDispatcher.debug(TAG, "ConnectionFlowStateChanged: onConnectionChanged(" + state.name() + ")");
            handleConnectionState(state);
        }
    };

    private ConnectionViewModel(final ScreenView view, final int parentViewId, final BaseFragment fragment) {
        super(view, parentViewId, fragment);
        showSearching();
    }

    public static void create(final ScreenView view, final int parentViewId, final BaseFragment fragment) {
        final ConnectionViewModel viewModel = new ConnectionViewModel(view, parentViewId, fragment);
        // The view model is set before the fragment is committed. commitNow runs the transaction
        // immediately, so the fragment already has the view model when it creates its view.
        fragment.setViewModel(viewModel);

        // Attach fragment to layout
        view.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    @Override
    public View getContentView() {
        return this.contentView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onShow() {
        // getTarget must implement ConnectionView; otherwise the cast throws.
        connectionView = (ConnectionView) getTarget();
        dimView = this.getContentView().findViewById(R.id.dim_view);
        moreOptionsView = this.getContentView().findViewById(R.id.more_options);
        moreOptionsText = this.getContentView().findViewById(R.id.more_options_text);
        // Marks the label selected while it is pressed. Returning false leaves the event to the
        // view's normal handling, such as its click.
        moreOptionsView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        moreOptionsText.setSelected(true);
                        return false;
                    case (MotionEvent.ACTION_UP):
                    case (MotionEvent.ACTION_CANCEL):
                        moreOptionsText.setSelected(false);
                        return false;
                }
                return false;
            }
        });

        statusText = this.getContentView().findViewById(R.id.textStatus);


        bindTouch(this.getContentView().findViewById(R.id.layout_demo_mode), getContentView().findViewById(R.id.icon_enter));
        bindTouch(this.getContentView().findViewById(R.id.layout_connection_guide), getContentView().findViewById(R.id.icon_connection_guide));
        final View findMyHasView = this.getContentView().findViewById(R.id.layout_find_my_has);
        bindTouch(findMyHasView, getContentView().findViewById(R.id.icon_location));


        Context context = getTarget().getBaseContext();
        // The find-my-hearing-aid row is shown only where DeviceCapabilities reports support.
        findMyHasView.setVisibility(new DeviceCapabilities(context).isFindMyHaSupported() ? View.VISIBLE : View.GONE);

        final BottomSheetBehavior<View> bottomSheetBehavior =
                BottomSheetBehavior.from(this.getContentView().findViewById(R.id.layout_more_menu));

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull final View view, final int newState) {
                // A drag turns straight into a full expansion, so dragging never leaves the sheet
                // part-way open.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull final View view, final float slideOffset) {
                // Intentionally empty
            }
        });

        // With a peek height of zero, the collapsed sheet is fully hidden; it opens through
        // expandMoreMenu.
        if (!moreMenuExpanded) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setPeekHeight(0);
        }

        // The callback is registered before the delay, so changes during the first second are
        // handled at once. The delayed sync then reads whatever value is current.
        this.connectionView.getConnectionState().addOnPropertyChangedCallback(connectionStateCallback);
        if (!delayElapsed) {
            handler.postDelayed(delayRunnable, 1000);
        } else {
            syncConnectionState();
        }

        // Avoids a second concurrent animation when the screen is shown while one is still
        // running.
        if (animator == null || !animator.isRunning()) {
            startDotsAnimation();
        }
    }

    private void startDotsAnimation() {
        // Spans go on this copy, and the copy is pushed into statusText on every frame.
        // statusMessage itself stays a plain string.
        final SpannableString text = new SpannableString(statusMessage.get());
        // Covers the last three characters. For a 12-character message, first 9 and last 12 put
        // spans on indices 9, 10 and 11.
        animator = SpanFader.createFadeAnimator(text, statusMessage.get().length() - 3, statusMessage.get().length());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                // Once animating is no longer wanted, frames stop updating the label, but the
                // animator still runs to its end.
                if (shouldAnimate()) {
                    statusText.setText(text);
                }
            }
        });
        animator.addListener(animatorListener);
        animator.start();
    }

    private boolean shouldAnimate() {
        // Animates only while no side is ready and the state is AttemptingToConnect, NotConnected
        // or Connecting.
        return !connectionView.hasBondedDevice() &&
                (connectionState == ConnectionState.AttemptingToConnect ||
                        connectionState == ConnectionState.NotConnected ||
                        connectionState == ConnectionState.Connecting);
    }

    @UiThread
    private void handleConnectionState(final ConnectionState state) {
        connectionState = state;
        LogDispatcher.debug(TAG, "handleConnectionFlowState() | state = " + connectionState.name());

        // A ready side overrides every state except Connecting with the bt_connection_screen
        // message, and the dots loop is not restarted on that path.
        if (connectionView.hasBondedDevice() && connectionState != ConnectionState.Connecting) {
            statusMessage.set(view.getBaseContext().getString(R.string.bt_connection_screen));
        } else {
            switch (state) {
                case AttemptingToConnect:
                    // In demo mode, AttemptingToConnect and Connecting leave the current message
                    // unchanged.
                    if (!DorneviaApp.getInstance().isDemoMode()) {
                        showSearching();
                    }
                    break;
                case Connecting:
                    if (!DorneviaApp.getInstance().isDemoMode()) {
                        // The running animator loses its end listener and frame updates before it
                        // is cancelled. Otherwise its end callback could restart the loop on the
                        // old message's spans.
                        animator.removeListener(animatorListener);
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        // The label is also set directly, so it changes before the first animation
                        // frame arrives.
                        statusMessage.set(view.getBaseContext().getString(R.string.discover_connecting) + "...");
                        statusText.setText(statusMessage.get());
                        startDotsAnimation();
                    }
                    setMoreOptionsVisibility(View.INVISIBLE);
                    if (connectionView.hasBondedDevice())
                        connectionView.disconnectBoth();
                    break;
                case NoHearingAids:
                    // shouldAnimate is false for this state, so a running animation stops updating
                    // the label and is not restarted when it ends.
                    statusMessage.set(view.getBaseContext().getString(R.string.discover_both_disconnected));
                    setMoreOptionsVisibility(View.VISIBLE);
                    break;
            }

            // Starts a loop if none is running, for example when AttemptingToConnect follows an
            // animation that has already ended.
            if ((animator == null || !animator.isRunning()) && statusText != null) {
                startDotsAnimation();
            }
        }
    }

    private void setMoreOptionsVisibility(final int visibility) {
        // Tolerates a call made before onShow has looked up the view.
        if (moreOptionsView != null) {
            moreOptionsView.setVisibility(visibility);
        }
    }

    private void syncConnectionState() {
        // Reads the value the field holds now, which may have changed while the delay was pending.
        connectionState = connectionView.getConnectionState().get();
        if (connectionState == ConnectionState.NoHearingAids) {
            // If NoHearingAids is found at sync time, connect4 is called on the device service
            // before the message is updated.
            DorneviaApp.getInstance().getHearingAidService().getHaDeviceService().connect4();
        }
        handleConnectionState(connectionState);
    }

    @Override
    public void onHide() {
        // Drops the pending delayed sync along with any other posted callbacks. If the delay had
        // not run yet, delayElapsed stays false, so the next onShow waits again.
        handler.removeCallbacksAndMessages(null);
        connectionView.getConnectionState().removeOnPropertyChangedCallback(connectionStateCallback);
        if (animator != null) {
            // Listeners are removed before cancel, so the end callback cannot restart the loop
            // after hiding.
            animator.removeListener(animatorListener);
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    public void onDemoModeClicked() {
        connectionView.onDemoModeClicked();
    }

    public void onConnectionGuideClicked() {
        connectionView.onConnectionGuideClicked();
    }

    public void onFindMyHaClicked() {
        connectionView.onFindMyHaClicked();
    }


    public void expandMoreMenu() {
        final BottomSheetBehavior<View> bottomSheetBehavior =
                BottomSheetBehavior.from(this.getContentView().findViewById(R.id.layout_more_menu));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Remembered so that a later onShow keeps the sheet open.
        moreMenuExpanded = true;
        FadeAnimations.fadeInWithDuration(dimView, 400);
    }

    public void collapseMoreMenu() {
        final BottomSheetBehavior<View> bottomSheetBehavior =
                BottomSheetBehavior.from(this.getContentView().findViewById(R.id.layout_more_menu));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        moreMenuExpanded = false;
        FadeAnimations.fadeOut(dimView);
    }

    private void showSearching() {
        statusMessage.set(view.getBaseContext().getString(R.string.discover_searching) + "...");
    }


    @SuppressLint("ClickableViewAccessibility")
    private void bindTouch(final View view, final ImageView imageView) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        view.setBackgroundColor(getContentView().getContext().getColor(R.color.white_transparent_color));
                        imageView.setColorFilter(getContentView().getContext().getColor(R.color.white_true_color));
                        return false;
                    case (MotionEvent.ACTION_UP):
                    case (MotionEvent.ACTION_CANCEL):
                        view.setBackgroundColor(getContentView().getContext().getColor(R.color.navigation_item_normal));
                        imageView.setColorFilter(getContentView().getContext().getColor(R.color.blue_dornevia_color));
                        return false;
                }
                return false;
            }
        });
    }

}
