/*
 * Runs the box update screen: the parent model reports update progress and results through the
 * listener methods, and a circular progress bar animates them and calls back with percent text
 * changes and stage completions. When the bar finishes its updating stage, the installing phase
 * starts. Main-thread handler timers start a status scan, then stop it and report failure if no
 * install result arrives first. A success plays a check mark, saves the new version and closes the
 * screen; a failure opens one shared error dialog. Outcomes that arrive while the fragment is
 * hidden are kept in currentBackgroundStage and shown by onShow. init, called from
 * onFragmentVisible, must run first, because it registers this object as the parent model's status
 * listener.
 */
package com.dornevia.falcon.ts3box.updateprogress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.airbnb.lottie.LottieAnimationView;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.controls.dialogs.UpdateTVPlayFailedDialog;
import com.dornevia.falcon.service.ts3box.AppInfo;
import com.dornevia.falcon.service.ts3box.Ts3BoxPrefsHelper;
import com.dornevia.falcon.service.ts3box.UpdateErrorType;
import com.dornevia.falcon.service.ts3box.scanner.Ts3BoxScanType;
import com.dornevia.falcon.ts3box.UpdateStatusListener;
import com.dornevia.falcon.ts3box.parent.TvBoxUpdateParentModel;
import com.dornevia.falcon.ts3box.update.TvBoxUpdatePresenter;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Drives the TV box firmware update screen: the progress ring, the installing phase and the failure dialogs.
 */
public final class UpdateBoxVm extends BaseViewModel implements UpdateStatusListener, CircleProgressUpdaterBar.ProgressChangeListener {

    public static final Companion Companion = new Companion();

    /**
     * Target scale for the pulsing box image: it grows to 108% of its size and back.
     */
    private static final float PULSE_ANIMATION_RESIZE = 1.08f;
    private static final int DELAY_BETWEEN_STAGES = 1000;
    private static final int DELAY_AFTER_COMPLETE = 1000;
    /**
     * Both install delays are in milliseconds, so the stop timeout fires 60000 + 45000 = 105000
     * ms, or 105 s, after installing starts.
     */
    private static final int DELAY_START_SCAN_AFTER_INSTALLING = 60000;
    private static final int DELAY_STOP_SCAN_AFTER_INSTALLING = 45000;
    private static final String LOG_TAG = UpdateBoxVm.class.getSimpleName();

    /**
     * Outcome recorded while the fragment is hidden, replayed by onShow and then reset to NONE.
     */
    public enum BackgroundStage {
        NONE,
        INSTALLING_FAILED,
        INSTALLING_DONE,
        INSTALLING_DONE_WRONG_FW
    }

    private BackgroundStage currentBackgroundStage = BackgroundStage.NONE;
    /**
     * Lazily created map from view id to the view found under containerView; used only by
     * findChildView.
     */
    private HashMap _$_findViewCache;
    private TvBoxUpdateParentModel parentModel;
    /**
     * The bundled version array rendered by Arrays.toString, so it is stored and reported in
     * bracketed, comma-separated form.
     */
    private final String updateFwVersion;
    private Ts3BoxPrefsHelper ts3BoxPrefsHelper;
    /**
     * Bound to the main looper so the scan runnables run on the UI thread and can touch views.
     */
    private final Handler handler;
    /**
     * One dialog instance for every error type; its type is set just before each showing.
     */
    private final UpdateTVPlayFailedDialog errorDialog;
    /**
     * Incremented on each installing attempt, including retries from the dialog, and used to
     * choose the install failure message.
     */
    private int installCounter;
    private boolean isFragmentInBackground;
    /**
     * Read once in the constructor, before any update runs, so the completion analytics pair the
     * old version with the new one.
     */
    private final String localFwVersion;
    private final Runnable startScanRunnable = new Runnable() {
        @Override
        public final void run() {
            // If the fragment is gone, the scan is never started and the stop timeout is never
            // scheduled.
            if (!getFragment().isAdded()) {
                return;
            }
            LogDispatcher.debug(UpdateBoxVm.LOG_TAG, "Scan started 1 minute after Installing phase has been started");
            parentModel.startScan(Ts3BoxScanType.INSTALL_STATUS);
            handler.postDelayed(stopScanRunnable, (long) DELAY_STOP_SCAN_AFTER_INSTALLING);
        }
    };
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public final void run() {
            LogDispatcher.debug(UpdateBoxVm.LOG_TAG, "Stop scan in 45 seconds during Installing");
            // The scan is stopped before the attachment check so it ends even when the fragment
            // has been removed.
            parentModel.stopScan();
            if (!getFragment().isAdded()) {
                return;
            }
            ((CircleProgressUpdaterBar) UpdateBoxVm.this.findChildView(R.id.progressUpdater)).stopInstallingAnimation();
            // A hidden fragment cannot show a dialog, so the failure is deferred to onShow.
            if (isFragmentInBackground) {
                currentBackgroundStage = BackgroundStage.INSTALLING_FAILED;
            } else {
                UpdateBoxVm.this.showProperInstallingFailDialog();
            }
        }
    };


    public View getContainerView() {
        return this.containerView;
    }

    /**
     * Root view found by the topParent id; all child lookups search under it.
     */
    private final View containerView;

    /**
     * Every call runs the whole init again, which registers the listener and resets the progress
     * display to zero.
     */
    public final void onFragmentVisible() {
        init();
    }

    /**
     * The model must be a TvBoxUpdateParentModel, otherwise the cast throws ClassCastException.
     */
    public UpdateBoxVm(ScreenView model, BaseFragment fragment) {
        super(model, fragment);
        this.containerView = model.findViewById(R.id.topParent);
        this.parentModel = (TvBoxUpdateParentModel) model;
        Context vmContext = model.getBaseContext();
        this.ts3BoxPrefsHelper = new Ts3BoxPrefsHelper(vmContext);
        Looper looper = Looper.getMainLooper();
        this.handler = new Handler(looper);
        localFwVersion = ts3BoxPrefsHelper.getLocalFwVersion(parentModel.getBoxId());
        updateFwVersion = Arrays.toString(AppInfo.getBundledFwVersion());
        // The three callbacks, in order, close the screen, return to the press-button screen, and
        // retry installing, which also raises installCounter.
        errorDialog = UpdateTVPlayFailedDialog.Companion.newInstance(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                UpdateBoxVm.this.parentModel.finish();
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                UpdateBoxVm.this.goBackToPressButtonScreen();
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                UpdateBoxVm.this.startInstallingPhase();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onShow() {
        isFragmentInBackground = false;
        switch (currentBackgroundStage) {
            case INSTALLING_FAILED:
                showProperInstallingFailDialog();
                break;
            case INSTALLING_DONE_WRONG_FW:
                showFailDialogAndGoBack(UpdateErrorType.FW_INSTALLATION);
                break;
            case INSTALLING_DONE:
                startFinalCheckMarkAnimation();
                break;
            default:
                break;
        }
        currentBackgroundStage = BackgroundStage.NONE;
    }

    @Override
    public void onHide() {
        this.isFragmentInBackground = true;
    }

    private final void init() {
        parentModel.setUpdateStatusListener(this);
        ((CircleProgressUpdaterBar) this.findChildView(R.id.progressUpdater)).setProgress(0.0F);
        // Displays the reset value, formatted in the default locale, so 0.0 becomes "0.0%".
        String format = "%.1f";
        Object[] args = new Object[]{((CircleProgressUpdaterBar) this.findChildView(R.id.progressUpdater)).getProgress()};
        String progress = String.format(format, Arrays.copyOf(args, args.length));
        progress = progress + "%";
        TextView percentageView = (TextView) this.findChildView(R.id.progressPercentage);
        percentageView.setText(progress);
        ((CircleProgressUpdaterBar) this.findChildView(R.id.progressUpdater)).setProgressChangeListener(this);
        this.startBoxPulseAnimation();
        ((LottieAnimationView) this.findChildView(R.id.checkMark)).addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                BaseFragment fragment = getFragment();
                if (fragment.isAdded()) {
                    UpdateBoxVm.this.updateFlowComplete();
                }
            }
        });
    }

    /**
     * Waits 1000 ms after the check mark ends, then saves the new version as this box's local
     * version and finishes the screen; a detached fragment skips both.
     */
    private final void updateFlowComplete() {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                BaseFragment fragment = UpdateBoxVm.this.getFragment();
                if (fragment.isAdded()) {
                    currentBackgroundStage = BackgroundStage.NONE;
                    ts3BoxPrefsHelper.setLocalFwVersion(updateFwVersion, parentModel.getBoxId());
                    UpdateBoxVm.this.getTarget().finish();
                }

            }
        };
        ((LottieAnimationView) this.findChildView(R.id.checkMark)).postDelayed(runnable, (long) DELAY_AFTER_COMPLETE);
    }

    /**
     * Swaps the progress views for the completion views before playing the check mark, whose end
     * triggers updateFlowComplete.
     */
    private final void startFinalCheckMarkAnimation() {
        Group updateGroup = (Group) this.findChildView(R.id.updateGroup);
        updateGroup.setVisibility(View.GONE);
        Group completeGroup = (Group) this.findChildView(R.id.completeGroup);
        completeGroup.setVisibility(View.VISIBLE);
        ((LottieAnimationView) this.findChildView(R.id.checkMark)).playAnimation();
    }

    private final void startBoxPulseAnimation() {
        // Scales from the current size to 1.08 in 1500 ms, then reverses, so one grow-and-shrink
        // cycle takes 3000 ms and repeats without end.
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder((ImageView) this.findChildView(R.id.box), PropertyValuesHolder.ofFloat("scaleX", PULSE_ANIMATION_RESIZE), PropertyValuesHolder.ofFloat("scaleY", PULSE_ANIMATION_RESIZE));
        scaleDown.setDuration(1500L);
        scaleDown.setRepeatCount(ValueAnimator.INFINITE);
        scaleDown.setRepeatMode(ValueAnimator.REVERSE);
        scaleDown.setInterpolator(new FastOutSlowInInterpolator());
        scaleDown.start();
    }

    private final void showProperInstallingFailDialog() {
        // With installCounter 1 (first attempt) the first-attempt error is shown; after one retry,
        // with a count of 2, the did-not-connect error is shown.
        if (installCounter < 2) {
            showFailDialogAndGoBack(UpdateErrorType.FW_FIRST_ATTEMPT_INSTALLATION);
        } else {
            showFailDialogAndGoBack(UpdateErrorType.FW_DID_NOT_CONNECT_AFTER_INSTALL);
        }
    }

    private final void showFailDialogAndGoBack(UpdateErrorType updateError) {
        // The analytics event is sent on every call, but the dialog is added only if it is not
        // already showing, so repeated errors do not stack dialogs.
        AnalyticsEvent.ts3UpdateFailed(updateError).send();
        if (!errorDialog.isAdded()) {
            errorDialog.setUpdateErrorType(updateError);
            parentModel.showDialog(errorDialog);
        }
    }

    private final void goBackToPressButtonScreen() {
        parentModel.showPressButtonScreen();
        // Clears any deferred outcome so returning to this screen does not replay it.
        currentBackgroundStage = BackgroundStage.NONE;
    }

    // The box is scanned for a minute into installing; stopScanRunnable gives up 45 seconds later.
    private final void startInstallingPhase() {
        ++installCounter;
        ((CircleProgressUpdaterBar) this.findChildView(R.id.progressUpdater)).startInstallingProgress();
        // Only the start runnable is posted here; it schedules the stop timeout itself.
        handler.postDelayed(startScanRunnable, (long) DELAY_START_SCAN_AFTER_INSTALLING);
    }

    @Override
    public void onProgressChanged(float value) {
        String format = "%.1f";
        Object[] args = new Object[]{value};
        String progress = String.format(format, Arrays.copyOf(args, args.length));
        progress = progress + "%";
        TextView percentageView = (TextView) this.findChildView(R.id.progressPercentage);
        percentageView.setText(progress);
    }

    @Override
    public void onStageComplete(final CircleProgressUpdaterBar.ProgressStage stage) {
        ((CircleProgressUpdaterBar) this.findChildView(R.id.progressUpdater)).postDelayed(new Runnable() {
            @Override
            public final void run() {
                switch (stage) {
                    case INSTALLING: {
                        if (isFragmentInBackground) {
                            currentBackgroundStage = BackgroundStage.INSTALLING_DONE;
                        } else {
                            UpdateBoxVm.this.startFinalCheckMarkAnimation();
                        }
                        break;
                    }
                    case UPDATING: {
                        TextView titleView = (TextView) UpdateBoxVm.this.findChildView(R.id.titleProgress);
                        ScreenView model = UpdateBoxVm.this.getTarget();
                        titleView.setText(model.getBaseContext().getString(R.string.update_installing));
                        UpdateBoxVm.this.startInstallingPhase();
                        break;
                    }
                    default:
                        break;
                }

            }
        }, (long) DELAY_BETWEEN_STAGES);
    }

    @Override
    public void onUpdateProgressChange(float value) {
        LogDispatcher.debug(LOG_TAG, "onUpdateProgressChange() | Value: " + value);
        ((CircleProgressUpdaterBar) findChildView(R.id.progressUpdater)).startProgressWithAnimation(value);
    }

    @Override
    public void onUpdateSuccessful() {
        LogDispatcher.debug(LOG_TAG, "onUpdateSuccessful() | Change the stage to Installing");
        ((CircleProgressUpdaterBar) findChildView(R.id.progressUpdater)).stageComplete();
    }

    @Override
    public void onUpdateError(UpdateErrorType updateError) {
        LogDispatcher.debug(LOG_TAG, "onUpdateError() | " + updateError.getErrorMessage() + " | Show error dialog");
        showFailDialogAndGoBack(updateError);
    }

    @Override
    public void onDeviceInstallComplete(boolean isSuccess) {
        parentModel.stopScan();
        handler.removeCallbacks(stopScanRunnable);
        if (isSuccess) {
            ((CircleProgressUpdaterBar) findChildView(R.id.progressUpdater)).fastInstallComplete();
            AnalyticsEvent.ts3UpdateComplete(localFwVersion, updateFwVersion).send();
        } else {
            ((CircleProgressUpdaterBar) findChildView(R.id.progressUpdater)).stopInstallingAnimation();
            // A failed install while hidden is stored as the wrong-version outcome and shown by
            // onShow as an installation error.
            if (isFragmentInBackground) {
                currentBackgroundStage = BackgroundStage.INSTALLING_DONE_WRONG_FW;
            } else {
                showFailDialogAndGoBack(UpdateErrorType.FW_INSTALLATION);
            }
        }
    }

    @Override
    public void onDeviceDisconnect() {
        // Disconnects are reported only during the UPDATING stage; in any other stage they are
        // ignored.
        if (((CircleProgressUpdaterBar) findChildView(R.id.progressUpdater)).getCurrentStage() == CircleProgressUpdaterBar.ProgressStage.UPDATING) {
            LogDispatcher.debug(TvBoxUpdatePresenter.LOG_TAG, "onDeviceDisconnect() | Show failed dialog");
            showFailDialogAndGoBack(UpdateErrorType.FW_DISCONNECT);
        }
    }


    /**
     * Looks up a view once and caches it by id. A missing container returns null without caching.
     * An id not found caches null, so later calls search again.
     */
    public View findChildView(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View container = getContainerView();
            if (container == null) {
                return null;
            }
            view = container.findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {

        private Companion() {
        }

        public final String getLOG_TAG() {
            return UpdateBoxVm.LOG_TAG;
        }

        public final void bind(ScreenView model, BaseFragment vmFragment) {
            // Creates the view model and attaches it to the fragment in one step.
            vmFragment.setViewModel(new UpdateBoxVm(model, vmFragment));
        }

    }
}
