/*
 * Hosts a step-by-step personalization flow in a swipeable pager and acts as the passive view for
 * an injected presenter. Clicks on the toolbar, exit, progress and next controls, and the back
 * key, go to the presenter. The presenter calls back into the view methods here to enable buttons,
 * update progress, build the pages and finish with a result. While the app is pending, a broadcast
 * receiver registered in onResume forwards connection and volume intents to the presenter until
 * onPause. Each page change sends an analytics event chosen from the adapter's page count.
 */
package com.dornevia.falcon.interactivepersonalization.ipparent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.dornevia.arc.ui.base.BaseDaggerActivity
import com.dornevia.android.util.ViewUtils
import com.dornevia.dua.R
import com.dornevia.falcon.DorneviaApp
import com.dornevia.falcon.analytics.AnalyticsEvent
import com.dornevia.falcon.controls.dialogs.DemoModeExitDialog
import com.dornevia.falcon.drawables.FadeAnimations
import com.dornevia.falcon.interactivepersonalization.PersonalizationContract
import com.dornevia.falcon.interactivepersonalization.di.IpParentContract
import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildFragment
import com.dornevia.falcon.interactivepersonalization.progress.IpProgressContract
import com.dornevia.falcon.interactivepersonalization.progress.IpProgressDialog
import com.dornevia.falcon.feature.NavigationHandle
import com.dornevia.falcon.feature.Screen
import com.dornevia.falcon.util.finishWithNegativeResult
import com.dornevia.falcon.util.finishWithPositiveResult
import com.dornevia.falcon.util.toBundle
import com.dornevia.widexui.CircleProgressBar
import com.dornevia.widexui.SwipeableViewPager
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * Also serves as the injector host, so fragments shown in the pager are injected from
 * fragmentInjector.
 */
class IpActivity : BaseDaggerActivity(),
        HasAndroidInjector, PersonalizationContract, IpParentContract.View {

    /**
     * Every listener and the broadcast receiver route to this presenter. It is started at the end
     * of onCreate with the launch extras and detached in onDestroy.
     */
    @Inject
    lateinit var presenter: IpParentContract.Presenter
    @Inject
    lateinit var fragmentInjector: DispatchingAndroidInjector<Any>
    /**
     * Null until onCreate attaches it; the same handle is later passed to register, unregister and
     * detach.
     */
    private var handle: NavigationHandle? = null
    private var startedTime: Long = 0
    private val startPageReceiver = StartPageReceiver()
    /**
     * onResume can return before registering, so onPause unregisters only when this is true.
     * Unregistering a receiver that was never registered would throw IllegalArgumentException.
     */
    private var startPageReceiverRegistered = false
    private val durations = ArrayList<Long>()
    private val navigationIconClickListener = View.OnClickListener { presenter.onNavigationClicked() }
    private val exitListener = View.OnClickListener { presenter.onExitClicked() }

    /**
     * Resolves the pager's current fragment on each read, or null when that page is another type.
     * Callers use safe calls, so their actions do nothing on such pages.
     */
    private val ipChildFragment: IpChildFragment?
        get() = if (ViewUtils.getCurrentFragment(ipViewPager) is IpChildFragment) {
            ViewUtils.getCurrentFragment(ipViewPager) as IpChildFragment
        } else {
            null
        }

    override fun androidInjector(): AndroidInjector<Any> {
        return fragmentInjector
    }

    override fun nextIpStep() {
        ipViewPager.nextPage(true)
    }

    /**
     * setContentView must come first, because the view getters below use requireViewById. The
     * presenter starts only after every listener is wired, so callbacks made during start find
     * working controls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ip_parent)
        handle = connectionService.attach(this, Screen.INTERACTIVE_PERSONALIZATION)
        startedTime = SystemClock.elapsedRealtime()
        exit.setOnClickListener(exitListener)
        ipSmallProgressBar.setOnClickListener({ presenter.onProgressBarClicked() })

        toolbar.setNavigationOnClickListener(navigationIconClickListener)
        setSupportActionBar(toolbar)
        // The next button has no logic of its own: the click is handed to the current page only if
        // that fragment implements View.OnClickListener, and is ignored otherwise.
        ipNext.setOnClickListener {
            val currentFragment = ViewUtils.getCurrentFragment(ipViewPager)
            if (currentFragment is View.OnClickListener) {
                currentFragment.onClick(it)
            }
        }
        presenter.start(this, intent.extras)
    }

    override fun prepareDemoMode(visible: Boolean) {
        ViewUtils.setVisible(exitDemo, visible)

        // Once laid out, shift the button left by half its width plus the margin
        val viewTreeObserver = exitDemo.viewTreeObserver
        // The margin depends on the button's measured width, which is known only at the first
        // pre-draw. For example, a width of 200 px and a margin dimen of 16 px give leftMargin
        // -116. Returning true lets that frame draw.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                exitDemo.layoutParams = (exitDemo.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = -(exitDemo.width / 2) - resources.getDimensionPixelSize(R.dimen.demo_mode_button_margin_left)
                }
                // A captured observer that is no longer alive throws on use, so the listener is
                // removed from the view's current observer instead.
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(this)
                } else {
                    exitDemo.viewTreeObserver.removeOnPreDrawListener(this)
                }
                return true
            }
        })

        exitDemo.setOnClickListener { presenter.onExitDemoClicked() }
    }

    /**
     * The status bar turns dark gray only once progress is above zero in a flow with an intro. For
     * example, progress 0.0 keeps it black.
     */
    override fun updateNavigationProgress(progress: Double, hasIntro: Boolean, progressBarVisible: Boolean) {
        hideNavigationProgress(progressBarVisible)
        val bgDarkGray = getColor(R.color.black_fake_color)
        ViewUtils.setStatusBarColor(this, if (progress > 0 && hasIntro) bgDarkGray else Color.BLACK)
    }

    /**
     * The item is missing when the menu has been cleared, so nothing happens then. Icon 0 removes
     * the icon, and alpha is set on the 0–255 scale from the final enabled state.
     */
    override fun enableHelpButton(isShown: Boolean, enabled: Boolean) {
        toolbar.menu.findItem(R.id.action_ip_help)?.run {
            isEnabled = enabled
            setIcon(if (isShown) R.drawable.ic_faq else 0)
            icon?.mutate()?.alpha = if (this.isEnabled) 0xE1 else 0x80
        }
    }

    override fun animateRatingCompleted() {
        ipChildFragment?.showGeneratedSettings()
    }

    override fun updateCircleProgressBar(progress: Double, progressBarVisible: Boolean) {
        ViewUtils.setVisible(ipSmallProgressBar, progressBarVisible)
        ipSmallProgressBar.progress = progress.toFloat()
    }

    /**
     * Enabled, focusable and clickable always change together. Alpha here follows visibility, not
     * the enabled flag. The view is returned for chaining.
     */
    private fun enableButton(view: View, enabled: Boolean, isVisible: Boolean): View {
        view.run {
            isEnabled = enabled
            isFocusableInTouchMode = enabled
            isFocusable = enabled
            isClickable = enabled
            alpha = if (isVisible) 1.0f else inactiveAlpha
            ViewUtils.setVisible(view, isVisible)
        }
        return view
    }

    /**
     * The presenter is set before the dialog is shown. The dialog is returned as the progress
     * view, so the caller's presenter can drive it.
     */
    override fun showProgress(presenter: IpProgressContract.Presenter): IpProgressContract.View {
        val dialog = IpProgressDialog()
        dialog.setPresenter(presenter)
        dialog.show(supportFragmentManager, "ip_progress_dialog")
        return dialog
    }

    /**
     * true rebuilds the menu through the options-menu callbacks; false empties the toolbar menu at
     * once.
     */
    override fun showToolbarMenu(show: Boolean) {
        if (show) {
            invalidateOptionsMenu()
        } else {
            toolbar.menu.clear()
        }
    }

    /**
     * Receivers are registered only while the app reports pending. The not-exported flag keeps
     * other apps from delivering these actions.
     */
    override fun onResume() {
        super.onResume()
        if (!DorneviaApp.getInstance().isPending) return
        connectionService.registerReceiver(handle)
        registerReceiver(startPageReceiver, INTENT_FILTER_CONNECTION_FLOW_AND_VOLUME_CHANGE, Context.RECEIVER_NOT_EXPORTED)
        startPageReceiverRegistered = true
    }

    override fun onPause() {
        super.onPause()
        if (startPageReceiverRegistered) {
            connectionService.unregisterReceiver(handle)
            unregisterReceiver(startPageReceiver)
            startPageReceiverRegistered = false
        }
    }

    /**
     * The presenter is detached before the connection handle and before super, so it stops driving
     * the view first.
     */
    override fun onDestroy() {
        presenter.detach()
        connectionService.detach(handle)
        super.onDestroy()
    }

    /**
     * The extras map becomes the Bundle returned with the result.
     */
    override fun setCanceledResultAndFinish(extras: HashMap<String, Any>) {
        finishWithNegativeResult(extras.toBundle())
    }

    override fun setPositiveResultAndFinish(extras: HashMap<String, Any>) {
        finishWithPositiveResult(extras.toBundle())
    }

    /**
     * super is not called, so back never finishes the activity by itself; the presenter decides
     * what happens.
     */
    override fun onBackPressed() {
        presenter.onBackPressed()
    }

    /**
     * This overrides the alpha that enableButton set: a visible but disabled next button is dimmed
     * to inactiveAlpha.
     */
    override fun enableNextButton(enabled: Boolean, visible: Boolean) {
        val button = ipNext
        enableButton(button, enabled, visible)
        button.alpha = if (enabled) 1.0f else inactiveAlpha
    }

    override fun enableExitButton(enabled: Boolean, visible: Boolean) {
        val button = exit
        enableButton(button, enabled, visible)
    }

    /**
     * The toolbar up arrow is handled exactly like the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun navigateTo(screen: Screen) {
        connectionService.navigateTo(this, screen)
    }

    /**
     * Only records the screen name in the launch intent under "ScreenExtra"; nothing is displayed
     * or navigated here.
     */
    override fun showScreen(screen: Screen) {
        intent.putExtra("ScreenExtra", screen.name)
    }

    /**
     * The flag is a visibility flag despite the method's name: true goes through
     * FadeAnimations.fadeIn, false makes the bar invisible.
     */
    override fun hideNavigationProgress(visible: Boolean) {
        if (visible) {
            FadeAnimations.fadeIn(ipSmallProgressBar)
            ipSmallProgressBar.alpha = 0.0f
        } else {
            ViewUtils.makeInvisible(ipSmallProgressBar)
        }
    }

    override fun showExitDemoModeDialog() {
        // Only a positive confirmation in the dialog reaches the presenter.
        showDialog(DemoModeExitDialog.newInstanceWithListener(DialogInterface.OnClickListener { _, _ -> presenter.onExitDemoConfirmed() }))
    }

    override fun animateSwitchingSoundSettings(asEndAction: Boolean) {
        ipChildFragment?.selectSoundProfile(asEndAction)
    }

    /**
     * The listener is added before currentItem is set, so moving to a saved page above 0 fires
     * onPageSelected. After the next layout pass, the posted call tells the presenter the pages
     * exist.
     */
    override fun showIpSteps(hasIntro: Boolean, hasTagging: Boolean, iterations: Int) {
        ipViewPager.addOnPageChangeListener(pageChangeListener)
        val pagerAdapter = IpPagerAdapter(supportFragmentManager, hasIntro, hasTagging)
        ipViewPager.run {
            offscreenPageLimit = 1
            adapter = pagerAdapter
            currentItem = iterations
            post({ presenter.onPagesReady() })
        }
        // ViewPager reports no onPageSelected for start page 0
        if (iterations == 0) pageChangeListener.onPageSelected(0)
    }

    /**
     * Clicks profile A silently on the current child page. Nothing happens if the page is another
     * type or lacks that view.
     */
    override fun autoSelectCurrentA() {
        ipChildFragment?.view?.findViewById<View>(R.id.soundProfileA)?.let { ViewUtils.performSilentClick(it) }
    }

    /**
     * Each getter looks the view up again on every access and throws if it is absent, so they are
     * usable only after setContentView.
     */
    private val ipViewPager: SwipeableViewPager get() = requireViewById(R.id.ipViewPager)
    private val exit: View get() = requireViewById(R.id.exit)
    private val exitDemo: View get() = requireViewById(R.id.exitDemo)
    private val ipSmallProgressBar: CircleProgressBar get() = requireViewById(R.id.ipSmallProgressBar)
    private val toolbar: Toolbar get() = requireViewById(R.id.toolbar)
    private val ipNext: Button get() = requireViewById(R.id.ipNext)

    /**
     * Read from a dimension resource once, on first use.
     */
    private val inactiveAlpha: Float by lazy {
        ViewUtils.getFloat(resources, R.dimen.ip_inactive_view_alpha)
    }

    /**
     * The flow is inferred from the page count: 3 pages means an intro flow and 2 means tagging
     * only. Any other count, or a null adapter, makes both false, and no event is sent.
     */
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            val mAdapter = ipViewPager.adapter
            val pageFirstPagesCount = 3
            val third = pageFirstPagesCount
            val hasIntro = if (mAdapter != null) {
                mAdapter.count == third
            } else {
                false
            }
            val taggingOnlyPagesCount = 2
            val second = taggingOnlyPagesCount
            val hasTagging = if (mAdapter != null) {
                mAdapter.count == second
            } else {
                false
            }

            trackIpChangePage(position, hasIntro, hasTagging)
        }
    }

    /**
     * Maps a page index to a page-change event. With an intro, page 0 sends main→intro, 1
     * intro→tagging and 2 tagging→main. With tagging only, 0 sends main→tagging and 1
     * tagging→main. Other positions send nothing.
     */
    private fun trackIpChangePage(position: Int, hasIntro: Boolean, hasTagging: Boolean) {
        val pageIp = "sound_sense"
        val pageTagIp = "sound_sense_tagging"
        val pageIntroIp = "sound_sense_intro"

        val pageFirstFlow = AnalyticsEvent.pageChange(pageIp, pageIntroIp)
        val pageNoFirstFlow = AnalyticsEvent.pageChange(pageIp, pageTagIp)
        val pageFromIntroFlow = AnalyticsEvent.pageChange(pageIntroIp, pageTagIp)
        val pageFromTaggingFlow = AnalyticsEvent.pageChange(pageTagIp, pageIp)
        if (hasIntro) {
            val first = 0
            val taggingPageIndex = 1
            val introPageIndex = 2
            when (position) {
                first -> {
                    pageFirstFlow.send()
                }
                taggingPageIndex -> {
                    pageFromIntroFlow.send()
                }
                introPageIndex -> {
                    pageFromTaggingFlow.send()
                }
                else -> {
                }
            }
        } else if (hasTagging) {
            val first = 0
            val taggingPageIndex = 1
            when (position) {
                first -> {
                    pageNoFirstFlow.send()
                }
                taggingPageIndex -> {
                    pageFromTaggingFlow.send()
                }
                else -> {
                }
            }
        }
    }

    companion object {
        private val LOG_TAG: String = IpActivity::class.java.simpleName
        /**
         * The receiver is registered with this filter, so it gets only these two actions.
         */
        private val INTENT_FILTER_CONNECTION_FLOW_AND_VOLUME_CHANGE = IntentFilter().apply {
            addAction("ActionConnected")
            addAction("ActionVolumeChanged")
        }
    }

    /**
     * An inner class so it can reach the activity's presenter. Every matching intent is passed on
     * unchanged.
     */
    inner class StartPageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            presenter.onIntentReceived(intent)
        }
    }
}
