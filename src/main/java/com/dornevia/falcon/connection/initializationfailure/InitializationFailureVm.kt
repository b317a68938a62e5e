package com.dornevia.falcon.connection.initializationfailure

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dornevia.dua.R
import com.dornevia.falcon.Model
import com.dornevia.falcon.ViewIds
import com.dornevia.falcon.ViewModel
import com.dornevia.falcon.VmFragment
import com.dornevia.falcon.analytics.AnalyticsEvent
import kotlinx.android.extensions.LayoutContainer

/**
 * Presenter for initialization failure screen.
 */
class InitializationFailureVm(
    model: Model,
    layoutId: Int,
    fragment: VmFragment
) : ViewModel(model, layoutId, fragment), LayoutContainer {

    /**
     * This is the placeholder view that bind adds the fragment into.
     */
    override val containerView: View = model.findViewById(R.id.placeholder)

    private var initializationModel: InitializationFailureModel? = null

    override fun onShow() {
        configureToolbar(false, 0)
        // The cast throws if the model is not an InitializationFailureModel.
        initializationModel = getModel() as InitializationFailureModel
        containerView.findViewById<ConstraintLayout>(ViewIds.moreOptions)
            .setOnClickListener { openHelp() }
        initTextAndIcon()
    }

    override fun onHide() {
        // nothing to do here
    }

    private fun initTextAndIcon() {
        containerView.findViewById<TextView>(ViewIds.initializationFailureTitle)
            .setText(R.string.fwupdate_string_01)
        containerView.findViewById<TextView>(ViewIds.initializationFailureSubtitle)
            .setText(R.string.fwupdate_string_02)
        val validMessage1 = mModel.baseContext
            .resources.getString(R.string.fwupdate_string_android_alt04)
        val validMessage2 = mModel.baseContext
            .resources.getString(R.string.fwupdate_string_android_alt05)
        // Both messages go into the one body view, on separate lines.
        val content = "$validMessage1\n$validMessage2"
        val bodyView = containerView.findViewById<TextView>(ViewIds.initializationFailureBody)
        bodyView.setText(content)
        containerView.findViewById<TextView>(ViewIds.moreOptionsText)
            .setText(R.string.fwupdate_string_37)
    }

    private fun goToInitializationFailedGuide() {
        val dialog = InitializationFailureDialog()
        // Until onShow has set the model, no dialog is shown.
        initializationModel?.showDialog(dialog)
    }

    private fun openHelp() {
        // The analytics event is sent on every tap, before the dialog opens.
        AnalyticsEvent.bluetoothTurnOffOn().send()
        goToInitializationFailedGuide()
    }

    companion object {
        /**
         * Binds view model and its view.
         */
        @JvmStatic
        fun bind(model: Model, layoutId: Int, fragment: VmFragment) {
            // The view model is set before the fragment is added, so it is in place once the
            // fragment is attached.
            fragment.viewModel = InitializationFailureVm(
                model, layoutId, fragment
            )
            // commitNow attaches the fragment synchronously, before bind returns.
            model.supportFragmentManager
                .beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow()
            model.actionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }
}
