/*
 * Drives the initialization failure screen. It fills in the title, subtitle, body and "more
 * options" texts, and a tap on "more options" opens a help dialog. onShow must run before the tap
 * is handled, because it stores the target model that shows the dialog. The static bind attaches
 * the view model to its fragment and adds the fragment to the placeholder container.
 */
package com.dornevia.falcon.connection.initializationfailure

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dornevia.dua.R
import com.dornevia.falcon.BaseFragment
import com.dornevia.falcon.BaseViewModel
import com.dornevia.falcon.ScreenView
import com.dornevia.falcon.analytics.AnalyticsEvent

/**
 * Presenter for initialization failure screen.
 */
class InitializationFailureVm(
    model: ScreenView,
    layoutId: Int,
    fragment: BaseFragment
) : BaseViewModel(model, layoutId, fragment) {

    /**
     * All the screen's child views are looked up inside this placeholder, not in the whole
     * activity.
     */
    val containerView: View = model.findViewById(R.id.placeholder)

    private var initializationModel: InitializationFailureModel? = null

    override fun onShow() {
        configureToolbar(false, 0)
        // The cast throws if the screen's target is not an InitializationFailureModel.
        initializationModel = target as InitializationFailureModel
        containerView.requireViewById<ConstraintLayout>(R.id.moreOptions)
            .setOnClickListener { openHelp() }
        initTextAndIcon()
    }

    override fun onHide() {
        // nothing to do here
    }

    private fun initTextAndIcon() {
        containerView.requireViewById<TextView>(R.id.initializationFailureTitle)
            .setText(R.string.fwupdate_string_01)
        containerView.requireViewById<TextView>(R.id.initializationFailureSubtitle)
            .setText(R.string.fwupdate_string_02)
        // The body joins two string resources with a newline, so it is built as text rather than
        // set from one resource id.
        val validMessage1 = view.baseContext
            .resources.getString(R.string.fwupdate_string_android_alt04)
        val validMessage2 = view.baseContext
            .resources.getString(R.string.fwupdate_string_android_alt05)
        val content = "$validMessage1\n$validMessage2"
        val bodyView = containerView.requireViewById<TextView>(R.id.initializationFailureBody)
        bodyView.setText(content)
        containerView.requireViewById<TextView>(R.id.moreOptionsText)
            .setText(R.string.fwupdate_string_37)
    }

    private fun goToInitializationFailedGuide() {
        val dialog = InitializationFailureDialog()
        // If onShow has not stored the model yet, the safe call skips the dialog.
        initializationModel?.showDialog(dialog)
    }

    private fun openHelp() {
        // The analytics event is sent before the dialog opens, on every tap.
        AnalyticsEvent.bluetoothTurnOffOn().send()
        goToInitializationFailedGuide()
    }

    companion object {
        /**
         * Binds view model and its view.
         */
        @JvmStatic
        fun bind(model: ScreenView, layoutId: Int, fragment: BaseFragment) {
            // The view model is set on the fragment before the fragment is added. commitNow runs
            // the transaction synchronously, so the fragment is attached when bind returns.
            fragment.setViewModel(InitializationFailureVm(
                model, layoutId, fragment
            ))
            model.supportFragmentManager
                .beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow()
            // The up button is enabled only when the activity has an action bar.
            model.actionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }
}
