/*
 * Shows environment and action tags in two wrapping flexbox lists, passes each tap on to the
 * presenter by tag key, and animates the environments list between its full height and a single
 * row. Once environments are narrowed down, the list shrinks to its first child's height while
 * unselected tags fade out. When environments are offered again, it grows back to `measuredHeight`
 * and then fades the tags in. `measuredHeight` is shared state that this class never assigns:
 * expansion runs only when it is positive, and collapse divides by it. The three animators are
 * kept in fields so that `onDestroyView` can detach and cancel them.
 */
package com.dornevia.falcon.interactivepersonalization.tagging

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.children
import androidx.lifecycle.Observer
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxItemDecoration
import com.dornevia.android.util.ViewUtils
import com.dornevia.android.util.log.LogDispatcher
import com.dornevia.dua.R
import com.dornevia.falcon.analytics.AnalyticsEvent
import com.dornevia.falcon.interactivepersonalization.base.BaseInjectedFragment
import javax.inject.Inject

class SslTaggingFragment : BaseInjectedFragment(), View.OnClickListener, SslTaggingContract.View {

    companion object {
        val LOG_TAG: String = SslTaggingFragment::class.java.simpleName
    }

    @Inject
    lateinit var presenter: SslTaggingContract.Presenter

    private lateinit var next: View

    /**
     * Target height for the fully expanded environments list. Zero means it is not known yet, and
     * expansion is then skipped.
     */
    var measuredHeight: Int = 0

    /**
     * These getters look the view up again on every access through `requireView`, so they only
     * work while the fragment has a view.
     */
    private val environmentsList: RecyclerView get() = requireView().requireViewById(R.id.environmentsList)
    private val actionList: RecyclerView get() = requireView().requireViewById(R.id.actionList)
    private val actionListTitle: TextView get() = requireView().requireViewById(R.id.actionListTitle)

    /**
     * The no-argument `Handler` binds to the looper of the thread that constructs the fragment.
     */
    val handler = Handler()

    private var collapseAnimator: ValueAnimator? = null
    private var expandAnimator: ValueAnimator? = null
    private var fadeInAnimator: ValueAnimator? = null

    private val environmentsAdapter = SslEnvironmentTagsAdapter {
        presenter.onEnvironmentSelected(it.key)
    }

    private val actionsAdapter = ActionTagsAdapter {
        presenter.onActionSelected(it.key)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsEvent.showPage("sound_sense_tagging").send()
        // The observer writes to `next`, which is first assigned in `onViewCreated`. LiveData
        // delivers to a fragment-lifecycle observer only once the fragment is started, and that
        // comes after the view is created.
        presenter.nextVisibility().observe(this, Observer {
            ViewUtils.setVisible(next, it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment instance survives configuration changes, so the presenter and adapters are
        // kept while the view is rebuilt.
        retainInstance = true
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_ssl_tagging, null, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.ip_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.action_ip_help)
        // The help item is hidden by making it fully transparent and disabled, not by removing it.
        // `mutate` keeps the alpha change off any other user of the same drawable, and `!!` throws
        // if the item has no icon.
        item.icon!!.mutate().alpha = 0
        item.isEnabled = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A retained instance can reach here again with the presenter still attached, so attaching
        // twice is avoided.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }
        // Actions start dimmed, with no animation.
        enableActions(false, false)
        // The Next button belongs to the host activity's layout, not to this fragment's view, and
        // it is looked up through a different `R` class.
        next = ViewUtils.getFragmentActivity(this).requireViewById<AppCompatButton>(com.dornevia.falcon.R.id.ipNext)
        next.visibility = View.GONE
        environmentsList.layoutManager = createFlexboxLayoutManager()
        environmentsList.adapter = environmentsAdapter
        environmentsList.addItemDecoration(flexboxDecoration())
        actionList.layoutManager = createFlexboxLayoutManager()
        actionList.adapter = actionsAdapter
        actionList.addItemDecoration(flexboxDecoration())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ipNext -> presenter.onNextClicked()
        }
    }

    override fun setAvaliableEnvironments(environments: List<SslTag>) {
        expandEnvironmentsList(environments)
        // Sends the not-done event when any action tag in the actions adapter is currently
        // selected.
        trackClosedSoundSenseWithDeselectedEnvironment(actionsAdapter.getTagList())
    }

    private fun trackClosedSoundSenseWithDeselectedEnvironment(sslTagList: List<SslTag>) {
        sslTagList.firstOrNull { it.selected }?.let {
            AnalyticsEvent.soundSenseTaggingNotDone().send()
        }
    }

    override fun removeNonSelectedEnvironments() {
        // Moving the selected items is posted to run after the current message, while the collapse
        // animation is created at once and begins after its 100 ms start delay.
        handler.post {
            environmentsAdapter.moveSelected()
        }
        collapseEnvironmentsList()
    }

    fun createFlexboxLayoutManager(): NonScrollableFlexboxLayoutManager {
        val layoutManager = requireContext().let {
            NonScrollableFlexboxLayoutManager(it)
        }
        layoutManager.setFlexWrap(1)
        layoutManager.setFlexDirection(0)
        layoutManager.setJustifyContent(0)
        layoutManager.setAlignItems(0)
        return layoutManager
    }

    private fun flexboxDecoration(): RecyclerView.ItemDecoration {
        // A `GradientDrawable` with no colour draws nothing, so only its size matters: it sets the
        // gap between neighbouring tags.
        val dividerDecoration = FlexboxItemDecoration(context)
        val drawable = GradientDrawable()
        drawable.setSize(resources
                .getDimension(R.dimen.ssl_tag_plus_icon_margin).toInt(),
                resources.getDimension(R.dimen.ssl_tag_plus_icon_margin).toInt())
        dividerDecoration.setDrawable(drawable)
        dividerDecoration.setOrientation(3)
        return dividerDecoration
    }

    override fun displayTags(availableEnvironments: List<SslTag>, availableActions: List<SslTag>) {
        environmentsAdapter.setTags(availableEnvironments)
        actionsAdapter.setTags(availableActions)
        val vto = environmentsList.viewTreeObserver
        // The listener receives the list, its observer and this fragment, so it can act once the
        // newly set tags have been laid out.
        vto.addOnPreDrawListener(EnvironmentsPreDrawListener(
                environmentsList,
                vto,
                this))
    }

    override fun enableActions(enabled: Boolean, withAnimation: Boolean) {
        if (withAnimation) {
            actionListTitle
                    .animate()
                    .alpha(if (enabled) 1F else 0.3F)
                    .setDuration(300)
        } else {
            actionListTitle.alpha = if (enabled) 1F else 0.3F
        }
        // Forces every action item to rebind after the enabled state changes.
        actionsAdapter.notifyDataSetChanged()
    }

    override fun enableBack(enabled: Boolean) {
        (ViewUtils.getFragmentActivity(this) as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    private fun collapseEnvironmentsList() {
        // The collapsed height is one row: the first child's height plus its top and bottom
        // padding. This throws if the list has no children yet.
        val endHeight = getCollapsedHeight()
        // The animation starts from the list's own current height, not from the `measuredHeight`
        // field.
        val animator = ValueAnimator.ofInt(environmentsList.measuredHeight, endHeight)
        collapseAnimator = animator
        animator.addUpdateListener {
            val animatedValue = it.animatedValue as Int
            // The fraction goes from about 1 down to 0 as the list shrinks. For example, with
            // `measuredHeight` 300 and `endHeight` 100, an animated value of 200 gives (200 − 100)
            // / (300 − 100) = 0.5.
            val fraction = (animatedValue.toFloat() - endHeight).div((measuredHeight - endHeight))
            val params = environmentsList.layoutParams
            params.height = animatedValue
            environmentsList.layoutParams = params
            fadeOut(fraction)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // After the collapse, only the selected environment can be tapped.
                setSelectedEnvironmentClickable()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        animator.duration = 300
        animator.startDelay = 100
        animator.start()
    }

    private fun getCollapsedHeight(): Int {
        val child = environmentsList.getChildAt(0)
        return child.height + child.paddingTop + child.paddingBottom
    }

    private fun expandEnvironmentsList(environments: List<SslTag>) {
        // When the full height is unknown, nothing runs: no height change, no fade-in and no
        // `moveDeselected`.
        if (measuredHeight > 0) {
            val animator = ValueAnimator.ofInt(environmentsList.measuredHeight, measuredHeight)
            expandAnimator = animator
            animator.addUpdateListener {
                val animatedValue = it.animatedValue
                val params = environmentsList.layoutParams
                params.height = animatedValue as Int
                environmentsList.layoutParams = params
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    // The fade-in is started before the adapter moves the deselected tags.
                    fadeInEnvironmentsList()
                    environmentsAdapter.moveDeselected(environments)
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            animator.duration = 200
            animator.start()
        }
    }

    private fun fadeInEnvironmentsList() {
        // No duration is set, so the animator's default duration applies.
        val animator = ValueAnimator.ofFloat(0F, 1F)
        fadeInAnimator = animator
        animator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            fadeIn(animatedValue)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                setEnvironmentsClickable()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        animator.start()
    }

    private fun fadeIn(alpha: Float) {
        val count = environmentsList.childCount
        for (i in 0 until count) {
            val child = environmentsList.getChildAt(i)
            // There can be more children than adapter items, so a blank placeholder tag keeps the
            // index from going past the adapter.
            val item = if (i < environmentsAdapter.itemCount) {
                environmentsAdapter.getItem(i)
            } else {
                SslTag("", "")
            }
            if (item.deselected) {
                LogDispatcher.verbose(LOG_TAG, "alpha: $alpha")
                // Deselected tags stay fully opaque and are raised above the others, while every
                // other tag follows the fade alpha.
                child.alpha = 1F
                child.z = 1F
            } else {
                child.alpha = alpha
            }
            // Taps stay blocked for the whole fade, and `setEnvironmentsClickable` turns them back
            // on when it ends.
            child.isClickable = false
        }
    }

    private fun fadeOut(fraction: Float) {
        val count = environmentsList.childCount
        for (i in 0 until count) {
            val child = environmentsList.getChildAt(i)
            // Uses the child index directly as the adapter position. Unselected tags fade with the
            // fraction, and selected ones are raised above them.
            if (!environmentsAdapter.getItem(i).selected) {
                child.alpha = fraction
            } else {
                child.z = 1F
            }
            child.isClickable = false
        }
    }

    private fun setEnvironmentsClickable() {
        val count = environmentsList.childCount
        for (i in 0 until count) {
            environmentsList.getChildAt(i).isClickable = true
        }
    }

    private fun setSelectedEnvironmentClickable() {
        // Relies on child order matching adapter positions, the same as `fadeOut`.
        environmentsList.children.forEachIndexed { index, view ->
            view.isClickable = environmentsAdapter.getItem(index).selected
        }
    }

    override fun onDestroyView() {
        // Listeners are removed before `cancel`, because cancelling also delivers
        // `onAnimationEnd`, which would otherwise touch the list after its view is gone.
        listOf(collapseAnimator, expandAnimator, fadeInAnimator).forEach {
            it?.removeAllListeners()
            it?.cancel()
        }
        collapseAnimator = null
        expandAnimator = null
        fadeInAnimator = null
        super.onDestroyView()
    }
}
