package com.dornevia.falcon.features.changename

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dornevia.dua.R
import com.dornevia.falcon.BaseFragment
import com.dornevia.falcon.BaseViewModel
import com.dornevia.falcon.ScreenView

/**
 * Hosts the two pages of the change-name screen: the name page, then the icon page. The values of
 * both pages are returned to the caller as the extras "program_name" and "program_icon".
 */
class ChangeNameParentVm(model: ScreenView, layoutId: Int, fragment: BaseFragment) : BaseViewModel(model, layoutId, fragment) {

    /**
     * Values handed on by the pages so far.
     */
    private val result = Bundle()

    private val onNextClicked: (View, Bundle?) -> Unit = { _, values ->
        values?.let { result.putAll(it) }
        val pager = target.findViewById<ViewPager>(R.id.changeNamePager)
        // The name page leads to the icon page; the icon page ends the screen.
        if (pager.currentItem == 0) {
            pager.currentItem = 1
        } else {
            (target as Activity).setResult(Activity.RESULT_OK, Intent().putExtras(result))
            target.finish()
        }
    }

    override fun onShow() {
        configureToolbar(true, R.string.change_name_title)
        val pager = target.findViewById<ViewPager>(R.id.changeNamePager)
        // Set once: the adapter keeps its page fragments.
        if (pager.adapter == null) {
            val extras = target.intent.extras ?: Bundle()
            result.putAll(extras)
            pager.adapter = ChangeNameFragmentPagerAdapter(target, fragment.childFragmentManager, extras, onNextClicked)
        }
    }

    override fun onHide() {
    }

    companion object {
        /**
         * Sets the view model, then adds the fragment to the placeholder at once.
         */
        @JvmStatic
        fun attach(model: ScreenView, layoutId: Int, fragment: BaseFragment) {
            fragment.viewModel = ChangeNameParentVm(model, layoutId, fragment)
            model.supportFragmentManager
                .beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow()
        }
    }
}
