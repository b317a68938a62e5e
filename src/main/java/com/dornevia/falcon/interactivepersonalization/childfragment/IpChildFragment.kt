/*
 * Drives a screen that compares two sound profiles, A and B, alongside a preference seekbar,
 * acting as the passive view for an injected IpChildPresenter. The presenter is attached once in
 * onViewCreated. After that, seekbar moves, profile clicks and the help menu item are forwarded to
 * it, and it calls back the view methods to change texts, enabled states and animations. Fades are
 * built as groups of ViewPropertyAnimators and chained through end actions that stop once the
 * fragment is detached. Onboarding tooltips share one tooltip layout from the host activity, whose
 * messageId records the current tooltip, so each show method checks it before showing another.
 */
package com.dornevia.falcon.interactivepersonalization.childfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.postOnAnimationDelayed
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieAnimationView
import com.dornevia.dua.R
import com.dornevia.android.util.ViewUtils
import com.dornevia.android.util.log.LogDispatcher
import com.dornevia.dua.R.id as IdHolder
import com.dornevia.falcon.analytics.AnalyticsEvent
import com.dornevia.falcon.controls.dialogs.tooltip.OnToolTipViewClickedListener
import com.dornevia.falcon.controls.dialogs.tooltip.ToolTipBuilder
import com.dornevia.falcon.controls.dialogs.tooltip.ToolTipRelativeLayout
import com.dornevia.falcon.controls.dialogs.tooltip.ToolTipView
import com.dornevia.falcon.feature.Screen
import com.dornevia.falcon.interactivepersonalization.base.BaseInjectedFragment
import com.dornevia.falcon.interactivepersonalization.intro.IpIntroFragment
import com.dornevia.falcon.interactivepersonalization.ipparent.TintableLottieAnimationView
import com.dornevia.falcon.util.postApply
import com.dornevia.widexui.CircleProgressBar
import com.dornevia.widexui.dot_animation.AnimationListenerAdapter
import javax.inject.Inject

/**
 * Implements the listeners itself, so the same instance is registered on the seekbar, both profile
 * views and the fragment manager's back stack.
 */
class IpChildFragment : BaseInjectedFragment(),
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        FragmentManager.OnBackStackChangedListener,
        IpChildContract.IpChildView {

    /**
     * Set by injection before use. setUserVisibleHint checks isInitialized because it can run
     * before injection happens.
     */
    @Inject
    lateinit var presenter: IpChildContract.IpChildPresenter

    private val LOG_TAG = IpChildFragment::class.java.simpleName
    /**
     * Lazy because resources need an attached context. The value is used as the alpha for the
     * dimmed seekbar layout and next button.
     */
    private val inActiveViewAlpha by lazy { ViewUtils.getFloat(resources, R.dimen.ip_inactive_view_alpha) }

    /**
     * Each reference is kept only so the shared click listener can tell which tooltip was tapped.
     * It is nulled once that tooltip is clicked.
     */
    private var soundProfileToolTipView: ToolTipView? = null
    private var sliderToolTipView: ToolTipView? = null
    private var nextToolTipView: ToolTipView? = null

    /**
     * Looked up from the host activity rather than this fragment's view. It hosts every onboarding
     * tooltip, and its messageId marks which one is current.
     */
    private var ipActivityTooltipLayout: ToolTipRelativeLayout? = null
    /**
     * Start with the help item visible but disabled until the presenter calls setHelpState.
     */
    private var helpEnabled = false
    private var helpShown = true
    private lateinit var nextView: View
    private lateinit var exitView: View
    private lateinit var activityToolbar: Toolbar
    private lateinit var ipTopParentLayout: ConstraintLayout
    private lateinit var ipSmallProgressBar: CircleProgressBar
    /**
     * Gates the replay of showGeneratedSettings in onResume. onPause clears it, and only onDestroy
     * or an outside call to setShouldAnimate sets it again.
     */
    private var shouldAnimate: Boolean = true

    /**
     * Forgets whichever tooltip was clicked. Only a click on the next tooltip also hides the
     * layout and tells the presenter that help onboarding is finished.
     */
    private val onToolTipViewClickedListener: OnToolTipViewClickedListener = object : OnToolTipViewClickedListener {
        override fun onToolTipViewClicked(toolTipView: ToolTipView) {
            if (toolTipView == soundProfileToolTipView) {
                soundProfileToolTipView = null
            } else if (toolTipView == sliderToolTipView) {
                sliderToolTipView = null
            } else if (toolTipView == nextToolTipView) {
                nextToolTipView = null
                ipActivityTooltipLayout?.hide()
                presenter.setHasHelpOnBoardingFinished(true)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A retained instance keeps its fields, such as shouldAnimate and the tooltip references,
        // across configuration changes while the view is rebuilt.
        retainInstance = true
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_ip_child, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the menu so only ip_menu's items appear, even if the host has already added its
        // own.
        menu.clear()
        inflater.inflate(R.menu.ip_menu, menu)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // These views belong to the activity layout, not to this fragment's view, so they are
        // resolved through the activity.
        ViewUtils.getFragmentActivity(this).apply {
            nextView = this.requireViewById(R.id.ipNext)
            exitView = this.requireViewById(R.id.exit)
            ipTopParentLayout = this.requireViewById(R.id.ipTopParent)
            ipActivityTooltipLayout = this.requireViewById(R.id.ipActivityTooltip)
            ipSmallProgressBar = this.requireViewById(R.id.ipSmallProgressBar)
            activityToolbar = this.requireViewById(R.id.toolbar)
        }

        // This fragment receives seekbar changes and clicks on both profile views. onClick
        // forwards the profile clicks to the presenter by view id.
        view.requireViewById<AppCompatSeekBar>(IdHolder.ipPreferredSoundProfileSeekbar).setOnSeekBarChangeListener(this)
        view.requireViewById<View>(IdHolder.soundProfileB).setOnClickListener(this)
        view.requireViewById<View>(IdHolder.soundProfileA).setOnClickListener(this)

        // With a retained instance the view can be created again, so the presenter is attached
        // only if it is not attached already.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (::presenter.isInitialized) {
            // The view check keeps resetProfileSelection from calling requireView before the
            // layout exists.
            if (view != null && isVisibleToUser) {
                presenter.resetProfileSelection()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        checkGeneratingSettings()
    }

    private fun checkGeneratingSettings() {
        // A visible generating text means a selection animation was under way. It is replayed only
        // while shouldAnimate is still true.
        val generatingNewSettingsText = requireView().requireViewById<TextView>(IdHolder.generatingNewSettingsText)
        if (generatingNewSettingsText.visibility == View.VISIBLE && shouldAnimate) {
            showGeneratedSettings()
        }
    }

    /**
     * Runs after any back stack change. Once the help container is empty, for example after the
     * intro fragment is popped, the presenter is asked to show the showcase.
     */
    override fun onBackStackChanged() {
        val fm = ViewUtils.getSupportFragmentManager(this)
        if (fm.findFragmentById(R.id.ip_help_fragment_container) == null) {
            presenter.showShowcase(true)
        }
    }

    override fun showHelp() {
        // Disables the help item while help is open but keeps it shown.
        setHelpState(false, true)
        ipActivityTooltipLayout?.hide()
        val introFragment = IpIntroFragment.companion.newInstance(false)
        val childManager = ViewUtils.getSupportFragmentManager(this)
        // Removes the listener before adding it, so repeated help openings do not register this
        // fragment more than once.
        childManager.removeOnBackStackChangedListener(this)
        childManager.addOnBackStackChangedListener(this)
        val ft = childManager.beginTransaction()

        // Adding the intro to the back stack lets Back pop it, which triggers onBackStackChanged.
        ft.replace(R.id.ip_help_fragment_container, introFragment)
                .addToBackStack(IpIntroFragment::class.simpleName)
        ft.commit()

        AnalyticsEvent.helpUsedOnScreen(Screen.INTERACTIVE_PERSONALIZATION).send()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val helpItem = menu.findItem(R.id.action_ip_help)
        helpItem.isEnabled = helpEnabled
        // A resource id of 0 removes the icon, so the item shows no icon when help is hidden.
        helpItem.setIcon(if (helpShown) R.drawable.ic_faq else 0)
        // mutate is called so the alpha change does not spread to other users of the same
        // drawable. The icon gets alpha 225 of 255 when enabled and 128 when disabled.
        helpItem.icon?.mutate()?.alpha = if (helpItem.isEnabled) 225 else 128
        helpItem.icon?.invalidateSelf()
    }

    override fun setHelpState(helpEnabled: Boolean, helpShown: Boolean) {
        this.helpEnabled = helpEnabled
        this.helpShown = helpShown
        // The menu is rebuilt, so onPrepareOptionsMenu reads the new flags.
        activity?.invalidateOptionsMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Tapping help resets the onboarding-finished flag and asks the presenter for help.
        // Returning true marks every selected item as consumed.
        if (item.itemId == R.id.action_ip_help) {
            presenter.setHasHelpOnBoardingFinished(false)
            presenter.setHelpDemanded(true)
        }
        return true
    }

    override fun resetProfileSelection() {
        this.requireView().requireViewById<TextView>(IdHolder.ipPreferedProfileText).setText(getString(R.string.ip_no_sound_profile_better))
        // Centres the seekbar using integer division, so a max of 10 gives 5 and a max of 7 gives
        // 3.
        this.requireView().requireViewById<AppCompatSeekBar>(IdHolder.ipPreferredSoundProfileSeekbar).progress = this.requireView().requireViewById<AppCompatSeekBar>(IdHolder.ipPreferredSoundProfileSeekbar).max / 2
        // Progress 0 rewinds both selection animations to their unselected first frame.
        this.requireView().requireViewById<TintableLottieAnimationView>(IdHolder.selectedSoundProfileB).progress = 0.0f
        this.requireView().requireViewById<TintableLottieAnimationView>(IdHolder.selectedSoundProfileA).progress = 0.0f
    }

    override fun selectSoundProfile(isProgressBarVisible: Boolean) {
        unselectProfiles()
        // Exit and the small progress bar are disabled until the final group in
        // showGeneratedSettings enables them again.
        enableClickOnAnimatingViews(false, exitView, ipSmallProgressBar)
        // Timeline: this group fades to 0 within 50 ms and then lets the presenter enable Next.
        // The spinners fade to 0.8 from 50 ms to 1100 ms. The generating text fades in from 50 ms
        // to 250 ms.
        animateGroup(0.0f, 50L, 0,
                exitView,
                nextView,
                this.requireView().requireViewById(IdHolder.ipSeekbarLayout),
                ipSmallProgressBar,
                this.requireView().requireViewById(IdHolder.ipPreferedProfileText),
                this.requireView().requireViewById(IdHolder.activeSoundProfileText),
                this.requireView().requireViewById(IdHolder.selectedSoundProfileA),
                this.requireView().requireViewById(IdHolder.selectedSoundProfileB),
                this.requireView().requireViewById(IdHolder.soundWaveA),
                this.requireView().requireViewById(IdHolder.soundWaveB)).runAnimations {
            presenter.enableNextButton()
        }

        animateGroup(0.80f, 1050L, 50L,
                this.requireView().requireViewById(IdHolder.soundSpinnerA),
                this.requireView().requireViewById(IdHolder.soundSpinnerB)).runAnimations {
            // When the spinners finish, the generated settings are revealed only if the caller
            // asked for the progress bar.
            if (isProgressBarVisible) {
                showGeneratedSettings()
            }
        }

        // The text is made visible before it fades in. onResume uses this visibility to detect an
        // animation that was under way.
        this.requireView().requireViewById<TextView>(IdHolder.generatingNewSettingsText).visibility = View.VISIBLE
        animateGroup(
                1.0F, 200L, 50L,
                this.requireView().requireViewById(IdHolder.generatingNewSettingsText)
        ).runAnimations()
    }

    override fun showGeneratedSettings() {
        // The spinners and the generating text wait 1000 ms and then fade out over 500 ms. Only
        // after that do the next steps start.
        animateGroup(
                0.0F, 500L, 1000L,
                this.requireView().requireViewById(IdHolder.soundSpinnerA),
                this.requireView().requireViewById(IdHolder.soundSpinnerB),
                this.requireView().requireViewById(IdHolder.generatingNewSettingsText)
        ).runAnimations {
            animateGroup(
                    1.0F, 110L, 0,
                    this.requireView().requireViewById(IdHolder.selectedSoundProfileA),
                    this.requireView().requireViewById(IdHolder.selectedSoundProfileB)
            ).runAnimations {
                // The wave always starts on profile A once both selection views have faded in over
                // 110 ms.
                showWaveAnimation(this.requireView().requireViewById<View>(IdHolder.soundProfileA).id)
            }

            // No end action is needed here. Because runAnimations is not called, this group has no
            // isAdded check, and a ViewPropertyAnimator starts on its own.
            animateGroup(inActiveViewAlpha, 700L, 0,
                    this.requireView().requireViewById(IdHolder.ipSeekbarLayout),
                    nextView
            )
            animateGroup(1.0f, 700L, 0,
                    exitView,
                    ipSmallProgressBar,
                    this.requireView().requireViewById(IdHolder.ipPreferedProfileText),
                    this.requireView().requireViewById(IdHolder.activeSoundProfileText)
            ).runAnimations {
                // Click handling comes back only after the last fade, and then the presenter is
                // told that the whole chain has ended.
                enableClickOnAnimatingViews(true, exitView, ipSmallProgressBar)
                presenter.allAnimationsCompleted()
            }
        }
    }

    /**
     * Only builds animators with the same target alpha, duration and delay. Nothing runs until
     * runAnimations or the framework starts them.
     */
    private fun animateGroup(alpha: Float, duration: Long, startDelay: Long, vararg views: View): List<ViewPropertyAnimator> {
        return views.map { view ->
            view.animate().alpha(alpha).setDuration(duration).setStartDelay(startDelay)
        }.toList()
    }

    /**
     * Sets isEnabled on each view. The returned list holds one Unit per view.
     */
    private fun enableClickOnAnimatingViews(enabled: Boolean, vararg views: View): List<Unit> {
        return views.map { view ->
            view.run {
                this.isEnabled = enabled
            }
        }.toList()
    }

    override fun disableProfileSelection() {
        val seekBar = this.requireView().requireViewById<AppCompatSeekBar>(IdHolder.ipPreferredSoundProfileSeekbar)
        // Centres and locks the seekbar. With a max of 100 the progress becomes 50.
        seekBar.progress = seekBar.max / 2
        seekBar.isEnabled = false
        seekBar.isFocusable = false

        // The seekbar layout is disabled and dimmed through postApply rather than directly.
        this.requireView().requireViewById<RelativeLayout>(IdHolder.ipSeekbarLayout).postApply {
            this.isEnabled = false
            this.alpha = inActiveViewAlpha
        }

        // Leaves only profile A usable. B stays disabled until onSoundProfileChanged receives A's
        // id, which gives a fixed A-then-B order.
        this.requireView().requireViewById<View>(IdHolder.soundProfileA).isClickable = true
        this.requireView().requireViewById<View>(IdHolder.soundProfileA).isEnabled = true
        this.requireView().requireViewById<View>(IdHolder.soundWaveA).visibility = View.INVISIBLE
        this.requireView().requireViewById<View>(IdHolder.soundProfileB).isClickable = true
        this.requireView().requireViewById<View>(IdHolder.soundProfileB).isSelected = false
        this.requireView().requireViewById<View>(IdHolder.soundProfileB).isEnabled = false
        this.requireView().requireViewById<View>(IdHolder.soundWaveB).visibility = View.INVISIBLE

        this.requireView().requireViewById<TintableLottieAnimationView>(IdHolder.selectedSoundProfileB).progress = 0.0f

        // Also hides whatever onboarding tooltip is current.
        ipActivityTooltipLayout?.hide()
    }

    override fun onClick(view: View) {
        // Next sends the current seekbar position to the presenter and first drops the next
        // tooltip. Any other view, such as either profile view, is reported by its id.
        if (view.id == R.id.ipNext) {
            hideNextOnboardingMessage()
            val ipPreferredSoundProfileSeekbar = requireView().requireViewById<AppCompatSeekBar>(IdHolder.ipPreferredSoundProfileSeekbar)
            presenter.progressChanged(ipPreferredSoundProfileSeekbar.progress)
        } else {
            presenter.profileClick(view.id)
        }
    }

    override fun setPreferredProfileText(textIdentifier: String) {
        // The identifier names a string resource, not an id. See resolveStringResourceId.
        val stringId = resolveStringResourceId(textIdentifier)
        this.requireView().requireViewById<TextView>(IdHolder.ipPreferedProfileText).setText(stringId)
    }

    override fun onSoundProfileChanged(id: Int) {
        // Choosing A enables and raises B. Choosing B unlocks the seekbar and restores full alpha
        // on the texts, but only if B was already enabled by an earlier choice of A.
        if (id == R.id.soundProfileA) {
            requireView().requireViewById<View>(IdHolder.soundProfileB).bringToFront()
            requireView().requireViewById<View>(IdHolder.soundProfileB).isEnabled = true
            requireView().requireViewById<View>(IdHolder.soundProfileB).alpha = 1.0f
        } else if (id == R.id.soundProfileB && requireView().requireViewById<View>(IdHolder.soundProfileB).isEnabled) {
            requireView().requireViewById<AppCompatSeekBar>(IdHolder.ipPreferredSoundProfileSeekbar).isClickable = true
            requireView().requireViewById<AppCompatSeekBar>(IdHolder.ipPreferredSoundProfileSeekbar).isEnabled = true
            requireView().requireViewById<RelativeLayout>(IdHolder.ipSeekbarLayout).isEnabled = true
            requireView().requireViewById<RelativeLayout>(IdHolder.ipSeekbarLayout).alpha = 1.0f
            requireView().requireViewById<TextView>(IdHolder.ipPreferedProfileText).alpha = 1.0f
            requireView().requireViewById<TextView>(IdHolder.activeSoundProfileText).alpha = 1.0f
        }
    }

    override fun showWaveAnimation(id: Int) {
        // An unknown id makes getSoundProfileViewById return null, so nothing happens. Otherwise
        // the wave fades in over 200 ms once the selection animation is halfway.
        getSoundProfileViewById(id)?.startSelectedAnim(true, true) { soundWaveAnimationView ->
            soundWaveAnimationView.apply {
                alpha = 1.0f
                visibility = View.VISIBLE
                val inFadeAnimation: Animation = ViewUtils.loadAnimation(this.context, R.anim.ip_fade_in)
                inFadeAnimation.duration = SOUND_WAVE_DURATION
                startAnimation(inFadeAnimation)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cleared so a later onResume does not replay showGeneratedSettings.
        setShouldAnimate(false)
    }

    override fun onDestroy() {
        // Unregisters the back stack listener added in showHelp.
        ViewUtils.getSupportFragmentManager(this).removeOnBackStackChangedListener(this)
        setShouldAnimate(true)
        super.onDestroy()
    }

    override fun hideWaveAnimation(id: Int) {
        // Plays the selection animation backwards. The wave then fades out over 200 ms and becomes
        // INVISIBLE only when the fade ends.
        getSoundProfileViewById(id)?.startSelectedAnim(false, true) { soundWaveAnimationView ->
            soundWaveAnimationView.apply {
                val outFadeAnimation: Animation = ViewUtils.loadAnimation(this.context, R.anim.ip_fade_out)
                outFadeAnimation.duration = SOUND_WAVE_DURATION
                outFadeAnimation.setAnimationListener(object : AnimationListenerAdapter() {
                    override fun onAnimationEnd(animation: Animation?) {
                        soundWaveAnimationView.visibility = View.INVISIBLE
                    }
                })
                startAnimation(outFadeAnimation)
            }
        }
    }

    override fun setPreferredProfileTextRes(textRes: Int) {
        requireView().requireViewById<TextView>(IdHolder.ipPreferedProfileText).setText(textRes)
    }

    override fun setActiveSoundProfileText(profileId: Int) {
        val soundProfileText = requireView().requireViewById<TextView>(IdHolder.activeSoundProfileText)
        // Every id other than soundProfileA maps to the B text.
        val soundProfileId = when (profileId) {
            R.id.soundProfileA -> R.string.ip_sound_profile_a_active
            else -> R.string.ip_sound_profile_b_active
        }
        soundProfileText.text = getString(soundProfileId)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags are reported. Programmatic progress changes, such as re-centring, are
        // not sent to the presenter.
        if (fromUser) {
            presenter.applyProgressFeedback(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    /**
     * Plays the selection animation of this sound profile view and, once it is halfway through,
     * hands its sound wave view to [afterWaveAnimation].
     */
    private fun View.startSelectedAnim(selected: Boolean, enable: Boolean, afterWaveAnimation: (View) -> Unit) {
        // Finds whichever of the two selection animations lives inside this profile view. If
        // neither is found, the !! throws.
        val selectedAnim = ViewUtils.findFirstViewById<View>(this, R.id.selectedSoundProfileA, R.id.selectedSoundProfileB)!! as LottieAnimationView
        // The speed is set back to positive each call, so the reverse below always gives the
        // backward direction.
        selectedAnim.speed = LOTTIE_SELECTED_SPEED
        // Calculate delay with lottieAnimationView.duration and the 2 * speed it gets quick played forward and backwards.
        val delayTime = selectedAnim.duration / (LOTTIE_SELECTED_SPEED * 2).toLong()
        if (!selected) {
            selectedAnim.reverseAnimationSpeed()
        }
        this.isSelected = selected
        if (enable) {
            this.isEnabled = true
            this.alpha = 1.0f
        }
        selectedAnim.playAnimation()
        // The wave view is optional. If it is missing, no wave plays and the callback is skipped.
        val soundWaveAnimationView = ViewUtils.findFirstViewById<View>(this, R.id.soundWaveA, R.id.soundWaveB) as LottieAnimationView?
        soundWaveAnimationView?.playAnimation()
        selectedAnim.postOnAnimationDelayed(delayTime) {
            if (soundWaveAnimationView != null) {
                afterWaveAnimation(soundWaveAnimationView)
            }
        }
    }

    private fun resolveStringResourceId(textIdentifier: String): String {
        // The identifier is lowercased and looked up by name among the package's string resources,
        // so "PROFILE_TEXT" becomes profile_text. If the name is unknown, getIdentifier returns 0
        // and getString throws Resources.NotFoundException.
        return getString(
                resources.getIdentifier(textIdentifier.lowercase(), "string", context?.packageName))
    }

    override fun showSliderOnboardingTooltip() {
        // After 350 ms the tooltip is skipped if the listen or next tooltip is already current, so
        // it never replaces them.
        requireView().requireViewById<TextView>(IdHolder.ipPreferedProfileText).postDelayed({
            if (hasMessageId(R.string.ip_onboarding_listen_text).or(hasMessageId(R.string.ip_onboarding_next_text))) {
                return@postDelayed
            }

            val toolTipBuilder = ToolTipBuilder(requireView().requireViewById(IdHolder.soundProfileA))
                    .setTextResId(R.string.ip_onboarding_listen_text)
                    .setPointUp()
                    .setClickable()
            // The message id is recorded before showing, so later show calls can detect this
            // tooltip.
            ipActivityTooltipLayout?.setMessageId(R.string.ip_onboarding_listen_text)
            soundProfileToolTipView = ipActivityTooltipLayout?.show(toolTipBuilder)
            soundProfileToolTipView?.setOnToolTipViewClickedListener(onToolTipViewClickedListener)
        }, 350L)
    }

    override fun showNextOnboardingTooltipOnResume() {
        showNextTooltip()
    }

    override fun showSliderTooltip() {
        // Skipped while the indicate or next tooltip is current. Otherwise any other tooltip is
        // hidden first so only the slider tooltip remains.
        if (hasMessageId(R.string.ip_onboarding_indicate_text).or(hasMessageId(R.string.ip_onboarding_next_text))) {
            return
        }
        val toolTipBuilder = ToolTipBuilder(requireView().requireViewById(IdHolder.ipSeekbarLayout))
                .setTextResId(R.string.ip_onboarding_indicate_text)
                .setPointUp()
                .setClickable()
        ipActivityTooltipLayout?.setMessageId(R.string.ip_onboarding_indicate_text)
        ipActivityTooltipLayout?.hide()
        sliderToolTipView = ipActivityTooltipLayout?.show(toolTipBuilder)
        sliderToolTipView?.setOnToolTipViewClickedListener(onToolTipViewClickedListener)
    }

    override fun showNextTooltip() {
        // The next tooltip replaces any tooltip except itself. Unlike the others, it is built
        // without setPointUp.
        if (hasMessageId(R.string.ip_onboarding_next_text)) {
            return
        }
        ipActivityTooltipLayout?.setMessageId(R.string.ip_onboarding_next_text)
        val toolTipBuilder = ToolTipBuilder(nextView)
                .setTextResId(R.string.ip_onboarding_next_text)
                .setClickable()
        ipActivityTooltipLayout?.hide()
        nextToolTipView = ipActivityTooltipLayout?.show(toolTipBuilder)
        nextToolTipView?.setOnToolTipViewClickedListener(onToolTipViewClickedListener)
    }

    private fun getSoundProfileViewById(id: Int): View? = when (id) {
        // The when branches compare against the ids of the two profile views, so only those two
        // ids resolve to a view.
        requireView().requireViewById<View>(IdHolder.soundProfileA).id -> {
            requireView().requireViewById(IdHolder.soundProfileA)
        }
        requireView().requireViewById<View>(IdHolder.soundProfileB).id -> {
            requireView().requireViewById(IdHolder.soundProfileB)
        }
        else -> { null }
    }

    /**
     * Returns without starting anything if the fragment is detached. The end action is attached to
     * the first animator only, because each group shares one duration and delay. An empty list
     * starts nothing and never calls afterLast.
     */
    private fun List<ViewPropertyAnimator>.runAnimations(afterLast: () -> Unit = {}) {
        if (!isAdded) {
            LogDispatcher.verbose(LOG_TAG, "startAll() | Prevented animationGroup from starting")
            return
        }
        this.firstOrNull()?.withEndAction(object : Runnable {
            override fun run() {
                // The fragment may detach while the animation runs, so the callback checks again
                // before touching views or the presenter.
                if (!isAdded) {
                    LogDispatcher.verbose(LOG_TAG, "startAll() | Prevented animationGroup.endAction from starting")
                    return
                }
                afterLast()
            }
        })
        this.forEach { it.start() }
    }

    /**
     * Clears both profiles' selection and blocks clicks on them while the selection animation
     * runs.
     */
    private fun unselectProfiles() {
        with(requireView().requireViewById<View>(IdHolder.soundProfileA)) {
            isClickable = false
            isSelected = false
        }
        with(requireView().requireViewById<View>(IdHolder.soundProfileB)) {
            isClickable = false
            isSelected = false
        }
    }

    fun setShouldAnimate(value : Boolean) {
        shouldAnimate = value
    }

    /**
     * Returns false when the tooltip layout is null, because a null messageId never equals an Int.
     */
    private fun hasMessageId(messageId: Int) = ipActivityTooltipLayout?.messageId == messageId

    private fun hideNextOnboardingMessage() {
        if (hasMessageId(R.string.ip_onboarding_next_text)) {
            // Setting -1 clears the record, so hasMessageId no longer matches and the next tooltip
            // can be shown again.
            ipActivityTooltipLayout?.setMessageId(-1)
            ipActivityTooltipLayout?.hide()
        }
    }

    companion object {
        /**
         * Both fade animations of the sound wave last this many milliseconds.
         */
        private const val SOUND_WAVE_DURATION = 200L
        /**
         * Speed for the selection Lottie animations. It also sets the delay in startSelectedAnim.
         */
        private const val LOTTIE_SELECTED_SPEED = 4.0f
    }
}
