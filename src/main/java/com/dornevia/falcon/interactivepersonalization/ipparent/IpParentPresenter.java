/*
 * Drives one learning session, and start must come first: it sets the view, makes a new engine,
 * restores any state passed in the extras, captures the starting iterations, progress and the
 * aids' current fine tuning, and decides which of the intro, tagging and comparison pages are
 * shown. The child pages move page forward through onIntroCompleted and onTaggingCompleted. On the
 * comparison page, slider ratings feed the engine, and the A or B choice is remembered so it can
 * be played again when the aids change state. finish picks the setting left on the aids and
 * returns the extras through the view, and detach closes the engine and any progress dialog.
 */
package com.dornevia.falcon.interactivepersonalization.ipparent;

import android.content.Intent;
import android.os.Bundle;

import com.dornevia.android.gptoolbox.IpEngine;
import com.dornevia.android.gptoolbox.IpSavedState;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.interactivepersonalization.di.IpParentContract;
import com.dornevia.falcon.interactivepersonalization.progress.IpProgressContract;
import com.dornevia.falcon.service.hearigaids.HaDeviceService;
import com.dornevia.falcon.service.hearigaids.config.settings.FineTuning;
import com.dornevia.falcon.service.storage.model.IpTag;

import java.util.HashMap;

/**
 * Runs a SoundSense Learn session: the pages (intro, tagging, comparison), the engine that
 * proposes settings A and B from the ratings, the hearing aids that play them, the progress and
 * the result handed back to the sound menu.
 */
public class IpParentPresenter implements IpParentContract.Presenter, IpProgressContract.Presenter {
    /**
     * start reads the saved-state and tag keys and finish writes them, so one session's result can
     * seed the next.
     */
    static final String EXTRA_SAVED_STATE = "com.dornevia.dua.IP_SAVED_STATE";
    static final String EXTRA_TAG = "com.dornevia.dua.IP_TAG";
    static final String EXTRA_STATE_CHANGED = "com.dornevia.dua.IP_STATE_CHANGED";
    static final String EXTRA_PREVIOUS_FINETUNING = "previous_finetuning_state";
    static final String EXTRA_SAVED_FROM_SSL = "saved_from_ssl";

    /**
     * Value of selectedProfile while nothing is being listened to: before A or B is first played,
     * and after each rating.
     */
    private static final char NO_PROFILE = 0;

    private final EngineProvider engineProvider;
    private final IpStorage storage;
    private final ProgressThresholds thresholds;

    private IpParentContract.View view;
    /**
     * Set by start, then closed and cleared by detach, so onIntentReceived checks it before use.
     */
    private IpEngine engine;
    private IpTag tag;
    /**
     * The aids' values at start. finish puts them back when the session added no ratings, and
     * returns them in the extras in every case.
     */
    private int[] previousFineTuning;
    /**
     * Engine counters right after any saved state is restored. Example: a restored session at 4
     * iterations that is rated twice reaches 6, which finish sees as changed; exiting while still
     * at 4 counts as unchanged.
     */
    private int startIterations;
    private double startProgress;
    private boolean hasIntro;
    private boolean hasTagging;
    /**
     * Index of the shown page, counting from 0; the comparison page is the last one, at pageCount
     * - 1.
     */
    private int page;
    private int pageCount;
    /**
     * 'A' or 'B' once that profile was applied and no rating came after it.
     */
    private char selectedProfile = NO_PROFILE;
    private IpProgressContract.View progressView;

    public IpParentPresenter(EngineProvider engineProvider, IpStorage storage, ProgressThresholds thresholds) {
        this.engineProvider = engineProvider;
        this.storage = storage;
        this.thresholds = thresholds;
    }

    @Override
    public void start(IpParentContract.View view, Bundle extras) {
        this.view = view;
        engine = engineProvider.createIpEngine();
        IpSavedState state = extras != null ? (IpSavedState) extras.getParcelable(EXTRA_SAVED_STATE) : null;
        IpTag savedTag = extras != null ? (IpTag) extras.getParcelable(EXTRA_TAG) : null;
        if (state != null) {
            engine.restoreState(state);
        }
        // Read after restoreState, so these include the ratings of earlier sessions.
        startIterations = engine.getIterations();
        startProgress = engine.getProgress();
        hasIntro = !storage.isIntroShown();
        // Tagging is shown when no tag was passed in or the tag is unknown; the session then
        // starts with an empty tag, which onTaggingCompleted replaces.
        hasTagging = savedTag == null || savedTag.isUnknown();
        tag = hasTagging ? new IpTag() : savedTag;
        previousFineTuning = service().getSettings().getValues();
        // Example: a first session with no tag has 3 pages and compares on page 2; a later session
        // with a known tag has only the comparison page, at 0.
        pageCount = (hasIntro ? 1 : 0) + (hasTagging ? 1 : 0) + 1;
        page = 0;

        view.prepareDemoMode(DorneviaApp.getInstance().isDemoMode());
        view.showIpSteps(hasIntro, hasTagging, page);
        showPage();
    }

    @Override
    public void detach() {
        // The dialog is dismissed and the engine closed before the view is dropped; start must run
        // again before any further calls.
        if (progressView != null) {
            progressView.dismiss();
            progressView = null;
        }
        if (engine != null) {
            engine.close();
            engine = null;
        }
        view = null;
    }

    private boolean isComparisonPage() {
        return page == pageCount - 1;
    }

    /**
     * Sets the toolbar, the buttons and the progress circle for the current page.
     */
    private void showPage() {
        boolean comparison = isComparisonPage();
        view.showToolbarMenu(comparison);
        view.enableHelpButton(comparison, comparison);
        view.updateNavigationProgress(engine.getProgress(), hasIntro, comparison);
        view.updateCircleProgressBar(engine.getProgress(), comparison);
        view.enableExitButton(true, true);
        if (comparison) {
            // Next is shown, and enabled once B has been heard.
            updateNavigation(false, true);
        } else {
            // The tagging page shows Next itself once an environment is chosen.
            view.enableNextButton(true, false);
        }
    }

    private void nextPage() {
        page++;
        view.nextIpStep();
        showPage();
    }

    @Override
    public void onPagesReady() {
        // A session that starts on the comparison page plays A at once; otherwise A is played
        // when that page becomes visible.
        if (isComparisonPage()) {
            view.autoSelectCurrentA();
        }
    }

    @Override
    public void onIntroCompleted() {
        storage.setIntroShown(true);
        nextPage();
    }

    @Override
    public void onTaggingCompleted(IpTag tag) {
        this.tag = tag;
        nextPage();
    }

    @Override
    public void updateNavigation(boolean nextEnabled, boolean nextVisible) {
        view.enableNextButton(nextEnabled, nextVisible);
    }

    @Override
    public void setHelpOnBoardingFinished(boolean finished) {
        storage.setOnBoardingFinished(finished);
    }

    @Override
    public boolean isOnBoardingFinished() {
        return storage.isOnBoardingFinished();
    }

    /**
     * Rates the pair (slider 0 to 100, 50 is neither) and lets the engine propose the next one.
     */
    @Override
    public void onProgressChanged(int progress) {
        // Maps the slider to the range -1 to 1: 0 gives -1.0, 25 gives -0.5, 50 gives 0.0, 75
        // gives 0.5 and 100 gives 1.0.
        double rating = (progress - 50) / 50.0;
        AnalyticsEvent.soundSenseRating(rating).send();
        // The new pair has not been heard yet, so Next is shown again but disabled.
        updateNavigation(false, true);
        engine.rate(rating);
        // The rating makes the engine propose a new pair, so onIntentReceived must not play the
        // old A or B choice again.
        selectedProfile = NO_PROFILE;
        view.animateSwitchingSoundSettings(true);
        double learned = engine.getProgress();
        view.updateCircleProgressBar(learned, true);
        // The thresholds decide from the learned progress whether the progress dialog opens by
        // itself.
        if (thresholds.shouldShowProgressPrompt(learned)) {
            showProgressDialog();
        }
    }

    @Override
    public boolean shouldRestoreSelection() {
        return selectedProfile != NO_PROFILE;
    }

    @Override
    public void restoreSelection() {
        // Any value other than 'B' plays A; callers check shouldRestoreSelection first.
        applySetting(selectedProfile == 'B' ? engine.getSettingB() : engine.getSettingA());
    }

    @Override
    public void applySoundProfileA() {
        selectedProfile = 'A';
        applySetting(engine.getSettingA());
    }

    @Override
    public void applySoundProfileB() {
        selectedProfile = 'B';
        applySetting(engine.getSettingB());
    }

    private void applySetting(double[] setting) {
        service().applyFineTuning(new FineTuning(setting));
    }

    private HaDeviceService service() {
        return DorneviaApp.getInstance().getHearingAidService().getHaDeviceService();
    }

    /**
     * A reconnection or a volume/program change on the aids may have replaced the fine tuning, so
     * the profile being listened to is played again.
     */
    @Override
    public void onIntentReceived(Intent intent) {
        if (engine != null && shouldRestoreSelection()) {
            restoreSelection();
        }
    }

    @Override
    public void onNavigationClicked() {
        onExitClicked();
    }

    @Override
    public void onBackPressed() {
        onExitClicked();
    }

    @Override
    public void onExitClicked() {
        finish(false);
    }

    @Override
    public void onProgressBarClicked() {
        AnalyticsEvent.soundSenseProgressCircle().send();
        showProgressDialog();
    }

    private void showProgressDialog() {
        // Kept so that Continue, Finish and detach can dismiss it.
        progressView = view.showProgress(this);
    }

    @Override
    public void onExitDemoClicked() {
        view.showExitDemoModeDialog();
    }

    @Override
    public void onExitDemoConfirmed() {
        service().exitDemoMode();
    }

    // IpProgressContract.Presenter

    @Override
    public double getProgress() {
        return engine.getProgress();
    }

    @Override
    public int getProgressText() {
        return thresholds.textForProgress(engine.getProgress());
    }

    @Override
    public void onContinueClicked() {
        progressView.dismiss();
        progressView = null;
    }

    @Override
    public void onFinishClicked() {
        progressView.dismiss();
        progressView = null;
        finish(true);
    }

    /**
     * Leaves the session with the best setting found playing on the aids. Finishing keeps the
     * result (the sound menu then offers to save it); exiting returns it as cancelled.
     */
    private void finish(boolean keep) {
        int iterations = engine.getIterations();
        // Only ratings made in this session count; if there were none, the aids go back to the
        // values captured at start.
        boolean changed = iterations > startIterations;
        if (changed) {
            applySetting(engine.getBestSetting());
        } else {
            service().applyFineTuning(new FineTuning(previousFineTuning));
        }
        // The int casts truncate the progress values, so 42.9 is sent as 42.
        AnalyticsEvent.soundSenseExit(iterations, (int) startProgress, (int) engine.getProgress(), tag).send();
        HashMap<String, Object> extras = new HashMap<>();
        extras.put(EXTRA_STATE_CHANGED, changed);
        extras.put(EXTRA_PREVIOUS_FINETUNING, previousFineTuning);
        // This count includes restored iterations, so a restored session that exits with no new
        // rating still returns its state and tag.
        if (iterations > 0) {
            extras.put(EXTRA_SAVED_STATE, engine.getState());
            extras.put(EXTRA_TAG, tag);
        }
        // A positive result needs both Finish from the progress dialog and new ratings; any other
        // exit is cancelled, but the extras are still returned.
        if (keep && changed) {
            extras.put(EXTRA_SAVED_FROM_SSL, true);
            view.setPositiveResultAndFinish(extras);
        } else {
            view.setCanceledResultAndFinish(extras);
        }
    }
}
