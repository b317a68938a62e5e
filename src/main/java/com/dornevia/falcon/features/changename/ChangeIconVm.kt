/*
 * Drives the icon-picking page, where icons sit in a horizontal RecyclerView that snaps one item
 * at a time. Each item holds a group of icon views, and a child's index plus nine times its item's
 * position gives a flat icon position. Tapping an icon stores that flat position in the adapter.
 * The create button sends the resource at that position to the callback set through bind, along
 * with an analytics event listing the pages the user stopped on. Setup happens in onShow, guarded
 * to run once, and restores any icon passed in the fragment arguments by scrolling to its item.
 */
package com.dornevia.falcon.features.changename

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.dornevia.dua.R
import com.dornevia.falcon.BaseFragment
import com.dornevia.falcon.BaseViewModel
import com.dornevia.falcon.ScreenView
import com.dornevia.falcon.analytics.AnalyticsEvent
import com.dornevia.falcon.util.attachRecyclerView
import com.dornevia.falcon.util.get
import java.util.concurrent.atomic.AtomicBoolean

class ChangeIconVm(model: ScreenView, fragment: BaseFragment) : BaseViewModel(model, fragment) {
    val containerView: View = model.findViewById<View>(R.id.topParent)
    /**
     * Flipped on the first onShow, so later calls return early and the listeners, adapter and snap
     * helper are not attached twice.
     */
    val bound = AtomicBoolean(false)
    /**
     * Set by bind through setOnNextClickedListener; a create click before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var onNextClicked: (View, Bundle) -> Unit

    override fun onHide() {
    }

    /**
     * Receives the tapped icon view and resolves it against the first completely visible item,
     * which is the page currently snapped into view.
     */
    private val programIconAdapter = ProgramIconAdapter { iconView ->
        val iconRecyclerView = containerView.requireViewById<RecyclerView>(R.id.iconRecyclerView)
        val layoutManager = iconRecyclerView.layoutManager as LinearLayoutManager

        val firstVisibleItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
        val firstVisibleViewHolder = containerView.requireViewById<RecyclerView>(R.id.iconRecyclerView)
            .findViewHolderForAdapterPosition(firstVisibleItemIndex)

        firstVisibleViewHolder?.let { viewHolder ->
            val programIconLayout = (viewHolder.itemView as ViewGroup)[0] as ViewGroup
            val selectedIconIndex = programIconLayout.indexOfChild(iconView)
            // -1 means the tapped view is not a child of that item's icon layout, and the
            // selection is left unchanged.
            if (selectedIconIndex > -1) {
                val adapter = containerView.requireViewById<RecyclerView>(R.id.iconRecyclerView).adapter as ProgramIconAdapter
                // Flat position: tapping the fifth icon (index 4) on the third item (index 2)
                // gives 2 * 9 + 4 = 22.
                adapter.selectedProgramPosition = (firstVisibleItemIndex * 9) + selectedIconIndex
            }
        }
    }

    /**
     * Page numbers are 1-based; page 1 is counted up front because it is shown before any scroll.
     */
    private val analyticsPagesSeen = mutableSetOf(1)
    private val analyticsScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Pages are recorded only when scrolling settles, so pages swept past mid-fling are
            // not counted, and repeats collapse in the set.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val position = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                if (position > -1) {
                    analyticsPagesSeen.add(position + 1)
                }
            }
        }
    }

    private fun setOnNextClickedListener(onNext: (View, Bundle?) -> Unit) {
        onNextClicked = onNext
    }

    override fun onShow() {
        if (!bound.compareAndSet(false, true)) {
            return
        }

        val programIcon = fragment.arguments?.getInt("program_icon", 0)

        // A value of 0, including a missing key, gives the create label; any other value, or
        // absent arguments, gives the save label.
        containerView.requireViewById<TextView>(R.id.create).setText(if (programIcon == 0) R.string.button_create else R.string.general_save)

        containerView.requireViewById<TextView>(R.id.create).setOnClickListener {
            // The set's toString, for example [1, 3], is sent before the callback runs.
            AnalyticsEvent.ppIconPagesSeen(analyticsPagesSeen.toString()).send()
            onNextClicked(it, bundleOf("program_icon" to programIconAdapter.getResourceAt(programIconAdapter.selectedProgramPosition)))
        }

        val iconRecyclerView = containerView.requireViewById<RecyclerView>(R.id.iconRecyclerView)
        iconRecyclerView.layoutManager = LinearLayoutManager(iconRecyclerView.context, RecyclerView.HORIZONTAL, false)
        iconRecyclerView.adapter = programIconAdapter
        iconRecyclerView.setHasFixedSize(true)
        // Removes every other scroll listener before adding the analytics one.
        iconRecyclerView.clearOnScrollListeners()
        iconRecyclerView.addOnScrollListener(analyticsScrollListener)

        val pagerSnapHelper: SnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachRecyclerView(iconRecyclerView)

        val wormDotsIndicator = containerView.requireViewById<WormPageIndicator>(R.id.wormDotsIndicator)
        wormDotsIndicator.setupWithRecyclerView(iconRecyclerView)
        wormDotsIndicator.setCount(3)

        fragment.arguments?.let {
            // Maps the incoming icon resource to its flat position, which the view holders later
            // read to preselect that icon.
            programIconAdapter.selectedProgramPosition = programIconAdapter.getSelectedIconResourcePosition(it.getInt("program_icon", 0))
            if (programIconAdapter.selectedProgramPosition > 0) {
                // Posted so the scroll runs after the newly set adapter and layout manager have
                // been laid out; position 22 gives 22 / 9 = 2, the third item.
                iconRecyclerView.post {
                    iconRecyclerView.scrollToPosition(programIconAdapter.selectedProgramPosition / 9)
                }
            }
        }
    }

    companion object {

        /**
         * Builds the view model, stores the callback and attaches the view model to the fragment;
         * the callback must be set here because the create click reads it.
         */
        fun bind(model: ScreenView, vmFragment: BaseFragment, onNextClicked: (View, Bundle?) -> Unit) {
            val vm = ChangeIconVm(model, vmFragment)
            vm.setOnNextClickedListener(onNextClicked)
            vmFragment.viewModel = vm
        }
    }
}
