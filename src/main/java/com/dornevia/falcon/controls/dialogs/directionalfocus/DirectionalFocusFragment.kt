/*
 * Shows a full-screen overlay where the user picks a directional focus: left, right, front or
 * back. show records the program icon's position and scale and makes the fragment visible. On the
 * next pre-draw pass an ImageView copy is placed over the icon, then animated to the centre and
 * grown to the leafs view's size, where the real leafs view replaces it. A leaf tap or a
 * background tap runs animateHideImage, which swaps the copy back in, animates it along a curve
 * toward the selector icon and then hides the fragment. valueAnimator, programIcon, programText,
 * scaleFactor, location, handler and pendingLeaf are shared across these steps, and every public
 * entry point needs the view to exist already, because each one calls requireView.
 */
package com.dornevia.falcon.controls.dialogs.directionalfocus

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dornevia.android.util.ViewUtils
import com.dornevia.dua.R
import com.dornevia.falcon.BaseActivity
import com.dornevia.falcon.DorneviaApp
import com.dornevia.falcon.analytics.AnalyticsEvent
import com.dornevia.falcon.controls.programselector.holders.HomeProgramHolder
import com.dornevia.falcon.drawables.FadeAnimations
import com.dornevia.falcon.home.HomeProgramSelectorProvider
import com.dornevia.falcon.home.HomeViewBinder
import com.dornevia.falcon.program.ProgramInfo
import com.dornevia.falcon.service.hearigaids.HaDeviceService
import com.dornevia.falcon.service.hearigaids.messages.PromptMessage
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2
import com.dornevia.falcon.service.hearigaids.HearingAidProgram
import com.dornevia.falcon.util.AndroidExtensionsKt2

/**
 * The fragment registers itself with the leafs view in onViewCreated, so leaf taps arrive at
 * onFocusClicked.
 */
class DirectionalFocusFragment : Fragment(), DirectionalFocusClickListener {

    companion object {
        private val logTag = DirectionalFocusFragment::class.java.simpleName
    }

    /**
     * The show and hide animations share this animator; each onAnimationStart cancels a running
     * one before replacing it, so only one animator resizes the copy at a time.
     */
    private var valueAnimator: ValueAnimator? = null
    private var programIcon: ImageView? = null
    private var programText: TextView? = null
    /**
     * Receives the chosen leaf through setLeafListener; while it is null, a leaf choice is not
     * passed on.
     */
    var directionalFocusListener: HomeViewBinder? = null
    /**
     * Supplies the program selector whose icon is the target of the hide animation; while it is
     * null, the hide animation uses programIcon and a horizontal delta of 0.
     */
    var directionalFocusProvider: HomeProgramSelectorProvider? = null
    /**
     * Set by show; onPreDraw multiplies the icon's layout size by it and getAdditionalResize uses
     * it.
     */
    private var scaleFactor = 1.0f
    /**
     * Screen position of the program icon, captured once in show and reused by getDiffXDelta.
     */
    private val location = IntArray(2)
    /**
     * onPause removes every callback on this handler, which drops any pending hide step,
     * hideProgramViews call or leaf delivery.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Non-null only while a leaf choice waits out its delivery delay, so onPause can hand it on
     * before the posted callback is removed.
     */
    private var pendingLeaf: DirectionalFocusLeafs.FocusTarget? = null

    /**
     * Set true when the show animation ends and false on a leaf tap or a background dismissal.
     */
    val isDirectionalFocusShown: Boolean
        get() = requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).isShown

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The view is not attached here because the fragment manager adds it.
        return inflater.inflate(R.layout.control_directional_focus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The fragment starts hidden; show is what reveals it.
        dismiss(false)
        super.onViewCreated(view, savedInstanceState)
        val leafs = requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs)
        leafs.setOnDirectionalFocusClick(this)

        // Each !! throws if ProgramInfo has no entry for that prompt.
        val leftFocus = requireView().requireViewById<View>(R.id.leftFocus) as TextView
        leftFocus.setText(ProgramInfo.fromProgram(PromptMessage.LEFT)!!.getLocalizedLabel())

        val rightFocus = requireView().requireViewById<View>(R.id.rightFocus) as TextView
        rightFocus.setText(ProgramInfo.fromProgram(PromptMessage.RIGHT)!!.getLocalizedLabel())

        val backFocus = requireView().requireViewById<View>(R.id.backFocus) as TextView
        backFocus.setText(ProgramInfo.fromProgram(PromptMessage.BACK)!!.getLocalizedLabel())

        val frontFocus = requireView().requireViewById<View>(R.id.frontFocus) as TextView
        frontFocus.setText(ProgramInfo.fromProgram(PromptMessage.FRONT)!!.getLocalizedLabel())

        // Acts only while the leafs are shown, so taps during the show or hide animations are
        // ignored; isShown is cleared first, so a second tap cannot start the hide a second time.
        view.setOnClickListener {
            val shown = requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).isShown
            if (shown) {
                requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).isShown = false
                sendAnalytics("dismissed")
                animateHideImage()
            }
        }
    }

    /**
     * Both !! throw if the device service or its current volume is null; the tags sent are
     * "dismissed", "leaf" and "go_to_first".
     */
    internal fun sendAnalytics(tag: String) {
        val haDeviceService = DorneviaApp.getInstance().hearingAidService.haDeviceService
        AnalyticsEvent.directionalFocusChooser(tag, haDeviceService!!.currentVolume!!).send()
    }

    /**
     * The order matters: the icon's position is captured first, then the leafs view is kept
     * INVISIBLE while only the copy is shown. The real animation starts only in the pre-draw
     * listener, which runs after showDirectionalFocusParentView has made the fragment visible.
     */
    fun show(programIcon: ImageView, programText: TextView, states: ConnectionState2, scale: Float) {
        hideAllTexts()
        this.programText = programText
        scaleFactor = scale
        this.programIcon = programIcon
        programIcon.getLocationOnScreen(location)
        val directionalFocus = requireView().requireViewById<ImageView>(R.id.directionalFocus)
        directionalFocus.visibility = View.VISIBLE
        val directionalFocusLeafs = requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs)
        // The leafs view stays laid out but unseen until animateShowImage ends.
        directionalFocusLeafs.visibility = View.INVISIBLE
        directionalFocusLeafs.setConnectionStates(states)
        waitForPreDraw(programIcon, states)
        showDirectionalFocusParentView()
        prepResetButton()
    }

    private fun showDirectionalFocusParentView() {
        // This flag is set true while the overlay is open; showFragment sets it back to false.
        if (activity is BaseActivity) {
            (activity as BaseActivity).suspended = true
        }
        val view = view
        if (view != null) {
            view.isClickable = true
            view.visibility = View.VISIBLE
            view.alpha = 1f
        }
        ViewUtils.getSupportFragmentManager(this).beginTransaction().setCustomAnimations(R.anim.anim_fade_in,
                R.anim.anim_fade_out).show(this).commit()
    }

    /**
     * The button is labelled with the first program's name, and its click switches to that
     * program. get(0) throws if the program list is empty.
     */
    private fun prepResetButton() {
        val haDeviceService = DorneviaApp.getInstance().hearingAidService.haDeviceService
        val localizedLabel = ProgramInfo.fromData(haDeviceService.getPrograms().get(0))!!.getLocalizedLabel()

        val goToFirstProgram = requireView().requireViewById<Button>(R.id.goToFirstProgram)

        val selectedProgram2: HearingAidProgram = haDeviceService.getCurrentVolume()
        goToFirstProgram.setVisibility(
            if (!selectedProgram2!!.isFocusProgram()) View.GONE else View.VISIBLE)
        goToFirstProgram.setText(AndroidExtensionsKt2.setTextRes(goToFirstProgram!!, R.string.df_button,
                localizedLabel))
        goToFirstProgram.setOnClickListener(ResetButtonClickListener(goToFirstProgram,
                this, haDeviceService, localizedLabel))
    }

    /**
     * Moves the copy from the icon's screen position, set in onPreDraw, to centeredView, while
     * valueAnimator grows it to centeredView's width over the same 200 ms. For example,
     * centeredView at x 100 and the copy at x 300 give diffXDelta -200, so the copy moves left.
     */
    private fun animateShowImage(states: ConnectionState2) {
        val diffXDelta = requireView().requireViewById<RelativeLayout>(R.id.centeredView).x - requireView().requireViewById<ImageView>(R.id.directionalFocus).x
        val diffYDelta = requireView().requireViewById<RelativeLayout>(R.id.centeredView).y - requireView().requireViewById<ImageView>(R.id.directionalFocus).y

        val scaleAnimation = CurvedTranslateAnimation(0f, diffXDelta, 0f, diffYDelta)
        scaleAnimation.setVerticalFirst(true)
        scaleAnimation.repeatMode = 0
        scaleAnimation.duration = 200
        // fillAfter holds the copy at its end position until onAnimationEnd clears the animation.
        scaleAnimation.fillAfter = true
        scaleAnimation.isFillEnabled = true

        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                if(valueAnimator != null && valueAnimator!!.isRunning){
                    valueAnimator?.cancel()
                }

                // Width and height get the same value, so the copy stays square as it grows.
                val from = requireView().requireViewById<ImageView>(R.id.directionalFocus).width.toFloat()
                val to = requireView().requireViewById<RelativeLayout>(R.id.centeredView).width.toFloat()
                valueAnimator = ValueAnimator.ofFloat(from, to)
                valueAnimator?.run {
                    duration = 200
                    interpolator = AccelerateDecelerateInterpolator()
                    removeAllUpdateListeners()
                    addUpdateListener(object:  ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val value = animation.animatedValue as Float
                            // Progress of the animation in percent
                            val duration =  (animation.currentPlayTime.toFloat() / 200) * 100
                            requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).setProgress(duration)
                            val params = requireView().requireViewById<ImageView>(R.id.directionalFocus).layoutParams as RelativeLayout.LayoutParams
                            params.width = value.toInt()
                            params.height = value.toInt()
                            requireView().requireViewById<ImageView>(R.id.directionalFocus).layoutParams = params
                        }
                    })
                    start()
                }

            }

            override fun onAnimationRepeat(animation: Animation) {}

            // isShown turns on background-tap dismissal. The copy is then swapped for the real
            // leafs view, and setConnectionStatesInternal decides whether the left and right
            // labels appear.
            override fun onAnimationEnd(animation: Animation) {
                requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).isShown = true

                requireView().requireViewById<ImageView>(R.id.directionalFocus).clearAnimation()
                requireView().requireViewById<ImageView>(R.id.directionalFocus).visibility = View.INVISIBLE
                requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).visibility = View.VISIBLE

                setConnectionStatesInternal(states)
                FadeAnimations.fadeInWithDuration(requireView().findViewById(R.id.backFocus), 30)
                FadeAnimations.fadeInWithDuration(requireView().findViewById(R.id.frontFocus), 30)
                FadeAnimations.fadeInWithDuration(requireView().findViewById(R.id.directionTitle), 30)
                FadeAnimations.fadeInWithDuration(requireView().findViewById(R.id.close), 30)
            }
        })
        requireView().requireViewById<ImageView>(R.id.directionalFocus).startAnimation(scaleAnimation)
    }

    /**
     * The labels fade out over 30 ms, and the posted block runs after that same 30 ms. It resizes
     * the copy to centeredView, shows it in place of the leafs and starts the curved return.
     */
    fun animateHideImage() {
        FadeAnimations.fadeOutWithDuration(requireView().findViewById(R.id.leftFocus), 30)
        FadeAnimations.fadeOutWithDuration(requireView().findViewById(R.id.rightFocus), 30)
        FadeAnimations.fadeOutWithDuration(requireView().findViewById(R.id.backFocus), 30)
        FadeAnimations.fadeOutWithDuration(requireView().findViewById(R.id.frontFocus), 30)
        FadeAnimations.fadeOutWithDuration(requireView().findViewById(R.id.directionTitle), 30)
        FadeAnimations.fadeOutWithDuration(requireView().findViewById(R.id.close), 30)
        handler.postDelayed({
            requireView().requireViewById<ImageView>(R.id.directionalFocus).setImageDrawable(requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).viewDrawable)
            requireView().requireViewById<ImageView>(R.id.directionalFocus).visibility = View.VISIBLE
            val params = requireView().requireViewById<ImageView>(R.id.directionalFocus).layoutParams as RelativeLayout.LayoutParams
            params.width = requireView().requireViewById<RelativeLayout>(R.id.centeredView).width
            params.height = requireView().requireViewById<RelativeLayout>(R.id.centeredView).height
            requireView().requireViewById<ImageView>(R.id.directionalFocus).layoutParams = params
            requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).visibility = View.INVISIBLE

            // This is the fallback for when no selector holder is available; the holder's icon
            // replaces it below.
            var diffX = getAdditionalResize(programIcon)
            var diffXDelta = 0f

            val programSelectorHolder: HomeProgramHolder? =
                    directionalFocusProvider?.programSelector
            programSelectorHolder?.run {
                // Resize the animated view according to dimension of real program icon
                diffX = getAdditionalResize(icon)
                diffXDelta = getDiffXDelta(icon)
            }

            val fromXDelta = requireView().requireViewById<RelativeLayout>(R.id.centeredView).x - requireView().requireViewById<ImageView>(
                    R.id.directionalFocus).x
            // Either way this moves the target diffX toward zero. For example, diffX 15 with
            // diffXDelta 40 gives 25, and with diffXDelta -40 gives -25; when diffXDelta is 0 the
            // target is 15.
            val toXDelta = if (diffXDelta > 0) {
                diffXDelta - diffX
            } else {
                diffX + diffXDelta
            }

            val fromYDelta = requireView().requireViewById<RelativeLayout>(R.id.centeredView).y - requireView().requireViewById<ImageView>(R.id.directionalFocus).y
            // diffX serves as both the final size offset and the vertical end delta.
            startArchTranslateAnimation(diffX, fromXDelta, toXDelta, fromYDelta, diffX)
        }, 30)
    }

    /**
     * For example, a selector icon at screen x 340 with a captured x of 300 gives 40; a null view
     * gives 0.
     */
    private fun getDiffXDelta(iconView: View?): Float {
        return if (iconView != null) {
            // This is the horizontal distance between the selector icon and the program icon's
            // position captured in show.
            getXOnScreen(iconView) - location[0].toFloat()
        } else 0f
    }

    private fun getAdditionalResize(imageView: View?): Float {
        val imageParams = programIcon?.layoutParams as ViewGroup.MarginLayoutParams
        // This is half of the width lost to scaling, plus the left margin. For example, width 100,
        // scale 0.8 and margin 10 give (100 - 80 + 10) / 2 = 15. programIcon must already be set
        // by show, or the cast fails.
        val imageMiddle = (imageParams.width - imageParams.width * scaleFactor + imageParams.leftMargin) / 2f

        return imageMiddle
    }

    /**
     * Each view that is set is marked INVISIBLE and then handed to a 30 ms fade-in. It is called
     * from dismiss, 100 ms into the return animation, and by the reset button.
     */
    internal fun hideProgramViews() {
        if (programText != null) {
            programText!!.visibility = View.INVISIBLE
            FadeAnimations.fadeInWithDuration(programText!!, 30)
        }
        if (programIcon != null) {
            programIcon!!.visibility = View.INVISIBLE
            FadeAnimations.fadeInWithDuration(programIcon!!, 30)
        }
    }

    /**
     * This runs the reverse of animateShowImage along a curve with the opposite vertical ordering,
     * shrinking the copy as it moves. hideProgramViews is posted for 100 ms, halfway through the
     * 200 ms move.
     */
    private fun startArchTranslateAnimation(toWidth: Float, fromXDelta: Float, toXDelta: Float, fromYDelta: Float, toYDelta: Float) {
        val animation = CurvedTranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta)
        animation.setVerticalFirst(false)
        animation.repeatMode = 0
        animation.duration = 200
        animation.fillAfter = true
        animation.isFillEnabled = true
        handler.postDelayed({ this.hideProgramViews() }, 100)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                if(valueAnimator != null && valueAnimator!!.isRunning){
                    valueAnimator?.cancel()
                }

                val from = requireView().requireViewById<ImageView>(R.id.directionalFocus).width.toFloat()
                // For example, an icon 100 wide with toWidth 15 gives (100 - 15) * 1.2 = 102. The
                // !! throws if show never ran.
                val to =(programIcon!!.width - toWidth) * 1.2f

                valueAnimator = ValueAnimator.ofFloat(from, to)
                valueAnimator?.run {
                    duration = 200
                    interpolator = AccelerateDecelerateInterpolator()
                    removeAllUpdateListeners()
                    addUpdateListener(object:  ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val value = animation.animatedValue as Float
                            val params = requireView().requireViewById<ImageView>(R.id.directionalFocus).layoutParams as RelativeLayout.LayoutParams
                            params.width = value.toInt()
                            params.height = value.toInt()
                            requireView().requireViewById<ImageView>(R.id.directionalFocus).layoutParams = params
                        }
                    })
                    start()
                }

            }

            override fun onAnimationRepeat(animation: Animation) {}

            // Both the copy and the leafs end up hidden before the fragment fades out.
            override fun onAnimationEnd(animation: Animation) {
                requireView().requireViewById<ImageView>(R.id.directionalFocus).clearAnimation()
                requireView().requireViewById<ImageView>(R.id.directionalFocus).visibility = View.INVISIBLE
                requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).visibility = View.INVISIBLE

                dismiss(true)
            }
        })
        requireView().requireViewById<ImageView>(R.id.directionalFocus).startAnimation(animation)
    }

    /**
     * Only visibility changes here; the labels come back through the fades in animateShowImage and
     * setConnectionStatesInternal.
     */
    private fun hideAllTexts() {
        requireView().requireViewById<View>(R.id.leftFocus).visibility = View.INVISIBLE
        requireView().requireViewById<View>(R.id.rightFocus).visibility = View.INVISIBLE
        requireView().requireViewById<View>(R.id.backFocus).visibility = View.INVISIBLE
        requireView().requireViewById<View>(R.id.frontFocus).visibility = View.INVISIBLE
        requireView().requireViewById<View>(R.id.directionTitle).visibility = View.INVISIBLE
    }

    /**
     * The texts and program views are reset before the hide transaction is committed.
     */
    fun dismiss(withAnimation: Boolean) {
        hideAllTexts()
        hideProgramViews()
        showFragment(withAnimation)
    }

    /**
     * Despite the name, this commits a hide transaction. It also clears the activity's suspended
     * flag and makes the root view unclickable, so background taps stop reaching it.
     * requireActivity throws if the fragment is detached.
     */
    internal fun showFragment(withAnimation: Boolean) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).suspended = false
        }
        val activity = requireActivity()
        val transaction = activity.supportFragmentManager.beginTransaction()
        if (withAnimation) {
            transaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out)
        }
        view?.isClickable = false
        transaction.hide(this)
        transaction.commit()
    }

    /**
     * When programIcon is null, nothing is positioned or animated.
     */
    private fun waitForPreDraw(programIcon: ImageView?, states: ConnectionState2) {

        if (programIcon != null) {
            val viewTreeObserver = requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).viewTreeObserver
            // If the observer is dead, nothing positions or animates the overlay, but show still
            // shows the fragment.
            if (viewTreeObserver?.isAlive != true) {
                return
            }
            requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).viewTreeObserver.addOnPreDrawListener(
                    object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            // This local array shadows the field, so the position captured in show
                            // is kept for getDiffXDelta.
                            val location = IntArray(2)
                            programIcon.getLocationOnScreen(location)
                            val x = location[0]
                            val y = location[1]
                            requireView().requireViewById<ImageView>(R.id.directionalFocus).x = x.toFloat()
                            requireView().requireViewById<ImageView>(R.id.directionalFocus).y = y.toFloat()
                            val currentWidth = programIcon.layoutParams.width
                            val currentHeight = programIcon.layoutParams.height
                            val params = requireView().requireViewById<ImageView>(R.id.directionalFocus).layoutParams as RelativeLayout.LayoutParams
                            // For example, a 100 by 100 icon at scale 0.8 gives an 80 by 80 copy.
                            params.width = (currentWidth.toFloat() * scaleFactor).toInt()
                            params.height = (currentHeight.toFloat() * scaleFactor).toInt()
                            requireView().requireViewById<ImageView>(R.id.directionalFocus).layoutParams = params
                            requireView().requireViewById<ImageView>(R.id.directionalFocus).setImageDrawable(requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).viewDrawable)
                            animateShowImage(states)
                            requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).viewTreeObserver.removeOnPreDrawListener(this)
                            // Returning false cancels this draw pass, so no frame shows the
                            // overlay at a stale position or size. Removing the listener above
                            // makes this run only once per show call.
                            return false
                        }
                    })
        }
    }

    private fun getXOnScreen(programSelectorButton: View): Int {
        val location = IntArray(2)
        programSelectorButton.getLocationOnScreen(location)
        return location[0]
    }

    /**
     * The order is: block a second dismissal, relabel the program text, send analytics, start the
     * hide, then deliver the leaf once the hide is done.
     */
    override fun onFocusClicked(clickTarget: DirectionalFocusLeafs.FocusTarget) {
        requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).isShown = false

        if (programText != null) {
            // For any other target, such as NONE, the current text is kept.
            programText?.text = when(clickTarget) {
                DirectionalFocusLeafs.FocusTarget.RIGHT -> ProgramInfo.fromProgram(PromptMessage.RIGHT)!!.getLocalizedLabel()
                DirectionalFocusLeafs.FocusTarget.LEFT -> ProgramInfo.fromProgram(PromptMessage.LEFT)!!.getLocalizedLabel()
                DirectionalFocusLeafs.FocusTarget.FRONT -> ProgramInfo.fromProgram(PromptMessage.FRONT)!!.getLocalizedLabel()
                DirectionalFocusLeafs.FocusTarget.BACK -> ProgramInfo.fromProgram(PromptMessage.BACK)!!.getLocalizedLabel()
                else -> programText?.text
            }
        }
        sendAnalytics("leaf")
        animateHideImage()
        pendingLeaf = clickTarget
        handler.postDelayed({
            pendingLeaf = null
            directionalFocusListener?.setLeafListener(clickTarget)
        }, 200 + 30L)
    }


    /**
     * Removing the handler callbacks would lose a pending leaf, so it is delivered at once. The
     * icon and text are faded back in, and the fragment is hidden without animation.
     */
    override fun onPause() {
        handler.removeCallbacksAndMessages(null)
        valueAnimator?.cancel()
        view?.findViewById<ImageView>(R.id.directionalFocus)?.clearAnimation()
        pendingLeaf?.let {
            pendingLeaf = null
            directionalFocusListener?.setLeafListener(it)
        }
        FadeAnimations.fadeInWithDuration(programIcon, 30)
        if (programText != null) {
            FadeAnimations.fadeInWithDuration(programText, 30)
        }
        dismiss(false)
        super.onPause()
    }

    /**
     * This updates both the left and right labels here and the leafs view's own state.
     */
    fun setConnectionStates(states: ConnectionState2) {
        setConnectionStatesInternal(states)
        requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).setConnectionStates(states)
    }

    private fun setConnectionStatesInternal(states: ConnectionState2) {
        if (isLeftLeafVisible(states)) {
            FadeAnimations.fadeInWithDuration(requireView().requireViewById<View>(R.id.leftFocus), 30)
        } else {
            FadeAnimations.fadeOutWithDuration(requireView().requireViewById<View>(R.id.leftFocus), 30)
        }

        if (isRightLeafVisible(states)) {
            FadeAnimations.fadeInWithDuration(requireView().requireViewById<View>(R.id.rightFocus), 30)
        } else {
            FadeAnimations.fadeOutWithDuration(requireView().requireViewById<View>(R.id.rightFocus), 30)
        }
    }

    /**
     * && binds tighter than ||, so this is true for TwoOfTwo, LeftOfOne or LeftOfTwo, and for
     * RightOfOne or RightOfTwo only when LEFT is selected. For example, RightOfOne with RIGHT
     * selected gives false.
     */
    private fun isLeftLeafVisible(states: ConnectionState2): Boolean {
        return (requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).selectedFocus == DirectionalFocusLeafs.FocusTarget.LEFT && (states == ConnectionState2.RightOfTwo
                || states == ConnectionState2.RightOfOne) || states == ConnectionState2.TwoOfTwo
                || states == ConnectionState2.LeftOfOne || states == ConnectionState2.LeftOfTwo)
    }

    /**
     * This mirrors isLeftLeafVisible: for example, LeftOfTwo gives true only when RIGHT is
     * selected.
     */
    private fun isRightLeafVisible(states: ConnectionState2): Boolean {
        return (requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).selectedFocus == DirectionalFocusLeafs.FocusTarget.RIGHT && (states == ConnectionState2.LeftOfTwo
                || states == ConnectionState2.LeftOfOne) || states == ConnectionState2.TwoOfTwo
                || states == ConnectionState2.RightOfOne || states == ConnectionState2.RightOfTwo)
    }

    /**
     * For example, 14 selects LEFT, and any unlisted key, such as 0, selects NONE.
     */
    fun setSelectedFocus(selectedProgram2: Int) {
        // Program keys of the directional focus programs
        when (selectedProgram2) {
            15 -> requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).selectedFocus = DirectionalFocusLeafs.FocusTarget.RIGHT
            14 -> requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).selectedFocus = DirectionalFocusLeafs.FocusTarget.LEFT
            12 -> requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).selectedFocus = DirectionalFocusLeafs.FocusTarget.FRONT
            13 -> requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).selectedFocus = DirectionalFocusLeafs.FocusTarget.BACK
            else -> requireView().requireViewById<DirectionalFocusLeafs>(R.id.directional_focus_leafs).selectedFocus = DirectionalFocusLeafs.FocusTarget.NONE
        }
    }

}
