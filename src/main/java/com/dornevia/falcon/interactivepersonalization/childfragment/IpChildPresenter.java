/*
 * Drives the child screen of interactive personalization, where the user compares sound profiles A
 * and B and rates them on a slider. The view comes from BasePresenter on each call. A parent
 * presenter applies the chosen profile, holds onboarding state and controls navigation. Profile
 * choices all go through selectProfile, which applies the profile via the parent, updates the view
 * and, for profile B, may show the slider tooltip. Slider moves reach progressChanged and
 * applyProgressFeedback, which turn the value into feedback based on its distance from the middle;
 * the first move during help or onboarding ends help mode.
 */
package com.dornevia.falcon.interactivepersonalization.childfragment;

import androidx.annotation.IdRes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.dornevia.dua.R;
import com.dornevia.falcon.interactivepersonalization.base.BasePresenter;
import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildContract.IpChildView;
import com.dornevia.falcon.interactivepersonalization.di.IpParentContract;

import java.util.Arrays;

public final class IpChildPresenter extends BasePresenter<IpChildView> implements IpChildContract.IpChildPresenter {
    public static final Constants companion = new Constants(null);
    private final IpParentContract.Presenter parentPresenter;
    /**
     * Slider midpoint, fixed at 50; the constructor derives the left and right thresholds from it
     * as 49 and 51.
     */
    private final int mMiddleProgress;
    private final int mMiddleThresholdLeft;
    private final int mMiddleThresholdRight;
    /**
     * Resource id of the active profile, or 0 when none is selected; selectProfile compares
     * against it to skip a repeat selection.
     */
    private int selectedSoundProfileId;
    /**
     * Lowest and highest progress passed to applyProgressFeedback, both starting at the midpoint
     * 50.
     */
    private int minProgress;
    private int maxProgress;
    private boolean helpDemanded;
    private boolean hasHelpOnBoardingFinished;

    public boolean isHelpDemanded() {
        return this.helpDemanded;
    }

    @Override
    public void setHelpDemanded(boolean value) {
        // Only turning help on touches the view and the parent: help state is set to (false,
        // true), help is shown and parent navigation is updated with both flags false; turning it
        // off just stores the flag.
        if (value) {
            IpChildView view = (IpChildView)this.getView();
            view.setHelpState(false, true);
            view.showHelp();
            this.parentPresenter.updateNavigation(false, false);
        }

        this.helpDemanded = value;
    }

    @Override
    public void setHasHelpOnBoardingFinished(boolean value) {
        // The parent is told only when onboarding finishes; a false value is stored locally and
        // nothing else.
        if (value) {
            this.parentPresenter.setHelpOnBoardingFinished(value);
        }
        this.hasHelpOnBoardingFinished = value;
    }

    @Override
    public void nextClicked() {
        ((IpChildView)this.getView()).setHelpState(false, this.parentPresenter.isOnBoardingFinished());
        IpChildView view = (IpChildView)this.getView();
        if (view != null) {
            view.showSliderOnboardingTooltip();
        }
    }

    @Override
    public void progressChanged(int progress) {
        // The first slider move while help is shown or onboarding is unfinished closes help:
        // onboarding completion is recorded with the parent before the help flag is cleared, and
        // the progress is still forwarded.
        if (this.isHelpDemanded() || !this.parentPresenter.isOnBoardingFinished()) {
            this.setHasHelpOnBoardingFinished(true);
            this.setHelpDemanded(false);
        }

        this.parentPresenter.onProgressChanged(progress);
    }

    @Override
    public void resetProfileSelection() {
        // Clearing the id first lets the following selectProfile call run even when profile A was
        // already selected.
        this.selectedSoundProfileId = 0;
        ((IpChildView)this.getView()).resetProfileSelection();
        // The parent may restore an earlier choice; otherwise profile A is selected without the
        // wave animation.
        if (this.parentPresenter.shouldRestoreSelection()) {
            this.parentPresenter.restoreSelection();
        } else {
            this.selectProfile(R.id.soundProfileA, false);
        }

    }

    @Override
    public void enableNextButton() {
        ((IpChildView)this.getView()).disableProfileSelection();
        this.parentPresenter.updateNavigation(false, true);
        IpChildView view;
        // Profile selection is locked and the next step unlocked; help is offered only once
        // onboarding is finished.
        if (this.parentPresenter.isOnBoardingFinished()) {
            view = (IpChildView)this.getView();
            view.setHelpState(true, true);
        } else {
            view = (IpChildView)this.getView();
            view.setHelpState(false, false);
        }
    }

    @Override
    public void allAnimationsCompleted() {
        IpChildView view;
        // Before onboarding finishes, the showcase restarts from profile A; afterwards A is
        // selected with animation and help is enabled.
        if (!this.parentPresenter.isOnBoardingFinished()) {
            view = (IpChildView)this.getView();
            view.setHelpState(false, false);
            this.showShowcase(true);
        } else {
            view = (IpChildView)this.getView();
            view.resetProfileSelection();
            this.selectProfile(R.id.soundProfileA, true);
            view = (IpChildView)this.getView();
            view.setHelpState(true, true);
        }

    }

    @Override
    public void applyProgressFeedback(int progress) {
        // With thresholds 49 and 51, progress from 49 to 51 inclusive counts as no preference and
        // uses a string resource instead of a formatted key.
        if (this.isNeither(progress)) {
            ((IpChildView)this.getView()).setPreferredProfileTextRes(R.string.ip_no_sound_profile_better);
        } else {
            // Progress below the middle favours profile A, above it profile B
            char letter = progress < 50 ? 'A' : 'B';
            String feedback;
            String format;
            Object[] args;
            // With midpoint 50, "slightly" covers 33 to below 49 or above 51 up to 66.5,
            // "moderately" covers 16.5 to 33 or above 66.5 up to 83, and anything further out is
            // "much". For example, progress 40 gives letter A in the slightly range and the key
            // ip_sound_profile_A_slightly_better. Progress 33 matches both of the first two ranges
            // and counts as slightly, because that test runs first.
            if (this.isInSlightlyBetterRange(progress)) {
                format = "ip_sound_profile_%c_slightly_better";
                args = new Object[1];
                args[0] = letter;
                args = Arrays.copyOf(args, 1);
                feedback = String.format(format, args);

                Intrinsics.checkExpressionValueIsNotNull(feedback, "java.lang.String.format(format, *args)");
            } else if (this.isInModerateRange(progress)) {
                format = "ip_sound_profile_%c_moderately_better";
                args = new Object[1];
                args[0] = letter;
                args = Arrays.copyOf(args, 1);
                feedback = String.format(format, args);

                Intrinsics.checkExpressionValueIsNotNull(feedback, "java.lang.String.format(format, *args)");
            } else {
                format = "ip_sound_profile_%c_much_better";
                args = new Object[1];
                args[0] = letter;
                args = Arrays.copyOf(args, 1);
                feedback = String.format(format, args);

                Intrinsics.checkExpressionValueIsNotNull(feedback, "java.lang.String.format(format, *args)");
            }

            ((IpChildView)this.getView()).setPreferredProfileText(feedback);
        }

        // The running extremes are updated whether or not a preference was detected.
        this.minProgress = Math.min(progress, this.minProgress);
        this.maxProgress = Math.max(progress, this.maxProgress);
        // During onboarding or help, each feedback update refreshes navigation and shows the next
        // tooltip. Mask 3 in the generated default-argument call makes both navigation parameters
        // take their declared defaults, so the passed false values are not used.
        if (!this.parentPresenter.isOnBoardingFinished() || this.isHelpDemanded()) {
            IpParentContract.Presenter.DefaultImpls.updateNavigation$default(this.parentPresenter, false, false, 3, (Object)null);
            ((IpChildView)this.getView()).showNextTooltip();
        }

    }

    @Override
    public void profileClick(@IdRes int profileId) {
        this.selectProfile(profileId, true);
    }

    /**
     * Applies the profile through the parent, updates the view and tooltips, then hides the wave
     * on the previous profile before storing the new id. The hide call must read the old id, so
     * the assignment has to stay last; when nothing was selected before, that old id is 0.
     */
    private final void selectProfile(@IdRes int newSoundProfileId, boolean animate) {
        if (this.selectedSoundProfileId > 0 && this.selectedSoundProfileId == newSoundProfileId) {
            return;
        }

        this.handleProfileClicked(newSoundProfileId);
        IpChildView view = (IpChildView)this.getView();
        if (animate) {
            view.showWaveAnimation(newSoundProfileId);
        }

        view.onSoundProfileChanged(newSoundProfileId);
        view.setActiveSoundProfileText(newSoundProfileId);
        this.startShowcase(newSoundProfileId);
        view.hideWaveAnimation(this.selectedSoundProfileId);
        this.selectedSoundProfileId = newSoundProfileId;
    }

    /**
     * Only profile B has a case. After onboarding and outside help it just refreshes navigation;
     * otherwise it focuses the seekbar and shows the slider tooltip.
     */
    private void startShowcase(int newSoundProfileId) {
        switch(newSoundProfileId) {
            case R.id.soundProfileB:
                if (this.parentPresenter.isOnBoardingFinished() && !this.isHelpDemanded()) {
                    IpParentContract.Presenter.DefaultImpls.updateNavigation$default(this.parentPresenter, false, false, 3, (Object)null);
                } else {
                    IpChildView view = (IpChildView)this.getView();
                    view.onSoundProfileChanged(R.id.ipPreferredSoundProfileSeekbar);
                    view = (IpChildView)this.getView();
                    view.showSliderTooltip();
                }
                break;

        }

    }

    @Override
    public final void showShowcase(boolean restart) {
        IpChildView view;
        if (restart) {
            view = (IpChildView)this.getView();
            view.resetProfileSelection();
            this.selectProfile(R.id.soundProfileA, true);
        }

        if (this.isHelpDemanded() || !this.parentPresenter.isOnBoardingFinished()) {
            view = (IpChildView)this.getView();
            view.setHelpState(false, true);
            view = (IpChildView)this.getView();
            view.showSliderOnboardingTooltip();
        }

    }

    private final void handleProfileClicked(@IdRes int newSoundProfileId) {
        // Any id other than soundProfileA applies profile B.
        if (newSoundProfileId == R.id.soundProfileA) {
            this.parentPresenter.applySoundProfileA();
        } else {
            this.parentPresenter.applySoundProfileB();
        }

    }

    private final boolean isInSlightlyBetterRange(int progress) {
        double value = (double)progress;
        // Compares in double, because the bounds 0.66 and 1.33 times the midpoint (33 and 66.5)
        // need not be whole numbers.
        return value >= (double)this.mMiddleProgress * 0.66D && progress < this.mMiddleThresholdLeft || progress > this.mMiddleThresholdRight && value <= (double)this.mMiddleProgress * 1.33D;
    }

    private final boolean isInModerateRange(int progress) {
        double value = (double)progress;
        return value >= (double)this.mMiddleProgress * 0.33D && value <= (double)this.mMiddleProgress * 0.66D || value > (double)this.mMiddleProgress * 1.33D && value <= (double)this.mMiddleProgress * 1.66D;
    }

    private final boolean isNeither(int progress) {
        // Both bounds are inclusive, so with 49 and 51 exactly three progress values count as
        // neutral.
        return this.mMiddleThresholdLeft <= progress && this.mMiddleThresholdRight >= progress;
    }

    public IpChildPresenter(IpParentContract.Presenter parentParentPresenter) {
        super();
        Intrinsics.checkParameterIsNotNull(parentParentPresenter, "parentParentPresenter");
        this.parentPresenter = parentParentPresenter;
        this.mMiddleProgress = 50;
        // Casting to int truncates: 0.98 times 50 gives 49 and 1.02 times 50 gives 51.
        this.mMiddleThresholdLeft = (int)(0.98D * (double)this.mMiddleProgress);
        this.mMiddleThresholdRight = (int)(1.02D * (double)this.mMiddleProgress);
        this.minProgress = 50;
        this.maxProgress = 50;
    }

    public static final class Constants {
        private Constants() {
        }

        public Constants(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
