/*
 * Supplies the two pages of the flow, a name page and then an icon page, from a fixed array of
 * fragment instances. Whenever the pager instantiates a page, the fragment gets the extras if it
 * has no arguments. Its view model is then bound with the shared onNext callback, and a page-view
 * event is sent.
 */
package com.dornevia.falcon.features.changename

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.NonNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dornevia.falcon.BaseFragment
import com.dornevia.falcon.ScreenView
import com.dornevia.falcon.analytics.AnalyticsEvent

class ChangeNameFragmentPagerAdapter(
    @NonNull val model: ScreenView,
    fragmentManager: FragmentManager,
    val extras: Bundle,
    private val onNextClicked: (View, Bundle?) -> Unit
) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Created once per adapter, and getItem hands back these same instances: position 0 is the
     * name page and 1 the icon page.
     */
    private val fragments = arrayOf<BaseFragment>(
        ChangeNameFragment(),
        ChangeIconFragment()
    )

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may return a fragment the FragmentManager already holds, so binding and
        // the event below repeat on every instantiation.
        val f = super.instantiateItem(container, position)
        val fragment = f as Fragment
        // Existing arguments are kept; otherwise both pages receive the same extras object, which
        // is not copied here.
        if (fragment.arguments == null) {
            fragment.arguments = extras
        }
        // Bind the page's view model and report the page view
        when (f) {
            is ChangeNameFragment -> {
                ChangeNameFragmentFactory.bind(model, f, onNextClicked)
                AnalyticsEvent.showPage("create_pp_name").send()
            }
            is ChangeIconFragment -> {
                ChangeIconVm.bind(model, f, onNextClicked)
                AnalyticsEvent.showPage("create_pp_icon").send()
            }
        }
        return f
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size
}
