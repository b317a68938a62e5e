package com.dornevia.falcon.connection.device;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.connection.ConnectionView;
import com.dornevia.falcon.connection.SpanFader;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.feature.Screen;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;

/**
 * View model that fades out the splash logo, shows an animated connecting text and navigates
 * according to the connection state of the hearing aids.
 */
public class ConnectingPresenter extends BaseViewModel
{

    private static final String TAG = "b";

    public final ObservableField<String> text = new ObservableField<>("");
    private boolean animating = false;
    private boolean fadingOut = false;
    private String connectingMessage;
    private ConnectionState connectionState = ConnectionState.NotConnected;
    private Handler handler;
    private ObjectAnimator dotsAnimator;

    // Visible only for testing
    @VisibleForTesting
    private final Observable.OnPropertyChangedCallback stateCallback = new Observable.OnPropertyChangedCallback()
    {
        @Override
        public void onPropertyChanged(Observable observable, int i)
        {
            //retrieve the state of the hearing aids from the observable field parameter
            ConnectionState state = ((ObservableField<ConnectionState>) observable).get();
            LogDispatcher.debug(TAG, "ConnectionFlowStateChanged: onConnectionChanged(" + state.name() + ')');
            updateState(state);
        }
    };
    private ConnectionView model;
    private TextView connectingText;

    private ImageView logoView;
    private final Runnable connectingCheck = new Runnable()
    {
        @Override
        public void run()
        {
            fadingOut = false;
            if (connectionState == ConnectionState.Connecting)
            {
                showConnecting();
                playFadeAnimation(connectingText);
            }
        }
    };

    /**
     * Creates the view model.
     *
     * @param screenView         model of the screen where the view model will be incorporated in
     * @param containerId        ID of the container in the main screen view
     * @param connectingFragment fragment based on this view model
     */
    private ConnectingPresenter(ScreenView screenView, int containerId, BaseFragment connectingFragment)
    {
        super(screenView, containerId, connectingFragment);
    }

    /**
     * Creates and shows the connecting screen
     *
     * @param screenView  model of the screen where the view model will be incorporated
     * @param containerId ID of the container in the main screen view
     * @param fragment    fragment based on the view model that is shown on the screen
     */
    public static void show(ScreenView screenView, int containerId, BaseFragment fragment)
    {
        fragment.setViewModel(new ConnectingPresenter(screenView, containerId, fragment));
        screenView.getSupportFragmentManager().beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    @Override
    public View getContentView()
    {
        return contentView;
    }

    @Override
    public void onShow()
    {
        model = (ConnectionView) view;
        connectingText = (TextView) getContentView().findViewById(R.id.connecting_text_view);
        logoView = (ImageView) getContentView().findViewById(R.id.logo_splash_image_view);
        // The "..." is appended so animateDots can fade its last three characters.
        connectingMessage = view.getBaseContext().getString(R.string.discover_connecting).concat("...");
        text.set(connectingMessage);
        // The handler must exist before fadeOut, which removes and posts connectingCheck on it.
        handler = new Handler(Looper.getMainLooper());
        fadeOut();

        // Registered only after the views and handler are set, because updateState uses them.
        model.getConnectionState().addOnPropertyChangedCallback(stateCallback);
        fadeOut();
    }

    @Override
    public void onHide()
    {
        animating = false;
        if (dotsAnimator != null)
        {
            dotsAnimator.cancel();
        }
        logoView.clearAnimation();
        logoView.animate().cancel();
        model.getConnectionState().removeOnPropertyChangedCallback(stateCallback);

    }

    private void updateState(ConnectionState state)
    {
        // Stored before the switch because connectingCheck and the fade end action read this field
        // later.
        connectionState = state;

        switch (state)
        {
            case NoHearingAids:
            case NotConnected:
            case ConnectedAndInitialized:
                fadeOut();
                break;
            case Connecting:
                connectingMessage = view.getBaseContext().getString(R.string.discover_connecting).concat("...");
                connectingText.setText(connectingMessage);
                // While the logo is fading, the text is left to connectingCheck. fadeOut sets
                // fadingOut, and connectingCheck clears it.
                if (!fadingOut)
                {
                    showConnecting();
                }

                break;
            case InitializationFailed:
                model.onInitializationFailed();
                break;
            default:
                break;
        }
    }

    private void showConnecting()
    {
        // The animating flag stops a second dots loop from starting. Only onHide clears it, so at
        // most one loop runs at a time.
        if (connectingText != null && !animating)
        {
            connectingText.setVisibility(View.VISIBLE);
            animateDots();
        }
    }

    private void animateDots()
    {
        animating = true;
        final SpannableString dotsText = new SpannableString(connectingMessage);
        // Spans the last three characters, the "..." appended to the message. A 10-character
        // string gives length 13 and the range 10 to 13.
        final ObjectAnimator animator = SpanFader.createFadeAnimator(dotsText, connectingMessage.length() - 3,
                connectingMessage.length());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation)
            {
                if (isConnecting())
                {
                    connectingText.setText(dotsText);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(final Animator animation)
            {
                // Each cycle removes its listeners and starts a fresh animator, so the dots loop
                // runs until onHide clears the animating flag.
                animation.removeAllListeners();
                animation.cancel();
                if (animating)
                {
                    animateDots();
                }
            }
        });
        dotsAnimator = animator;
        animator.start();
    }

    private void fadeOut()
    {
        // Drops any check still pending, so repeated fadeOut calls leave one check instead of
        // stacking them.
        handler.removeCallbacks(connectingCheck);
        fadingOut = true;

        // Cancelling the running logo animation also drops its end action, so only the latest fade
        // navigates.
        logoView.clearAnimation();
        logoView.animate().cancel();
        logoView.animate().alpha(0.0f)
                .setStartDelay(1000)
                .setDuration(500)
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The state is read when the fade ends, not when it starts, so changes
                        // during the 1500 ms decide the target screen.
                        navigate(connectionState);
                    }
                }).start();
        // 1500 ms is the 1000 ms start delay plus the 500 ms fade, so the check runs as the logo
        // disappears.
        handler.postDelayed(connectingCheck, 1500);
    }

    private void navigate(@NonNull ConnectionState state)
    {
        // With no activity or navigator, nothing happens and the splash stays.
        final ConnectionActivity activity = (ConnectionActivity) getFragment().getActivity();
        if (activity != null && activity.getConnectionService() != null)
        {
            final Navigator navigator = activity.getConnectionService();
            // Connected states go to HOME and close the activity, and the not-connected states go
            // to CONNECTION. Any other state does nothing and leaves the splash shown. Both
            // branches detach the state callback first.
            if (state == ConnectionState.Connected || state == ConnectionState.ConnectedAndInitialized)
            {
                //we finally connected to a hearing aid
                onHide();
                navigator.navigateTo(activity, Screen.HOME);
                activity.finish();
            }
            else if (state == ConnectionState.NotConnected || state == ConnectionState.NoHearingAids
                    || state == ConnectionState.AttemptingToConnect)
            {
                //connection couldn't be established, go to the connection screen
                onHide();
                navigator.navigateTo(activity, Screen.CONNECTION);
            }
        }
    }

    private boolean isConnecting()
    {
        // NotConnected and AttemptingToConnect also count as connecting, so the dots keep updating
        // in those states.
        return connectionState == ConnectionState.AttemptingToConnect
                || connectionState == ConnectionState.NotConnected
                || connectionState == ConnectionState.Connecting;
    }

    private void playFadeAnimation(View view)
    {
        final Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        final Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(500);
        fadeOut.setDuration(500);

        // With false, the fade-in and fade-out keep their own interpolators. The view fades in
        // over 0–500 ms and out over 500–1000 ms.
        final AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        view.setAnimation(animation);
    }
}
