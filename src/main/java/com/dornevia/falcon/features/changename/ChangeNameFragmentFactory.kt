/*
 * On each show the name page looks up its views in the fragment's view, fills the name field and
 * wires the next button to the callback given to bind.
 */
package com.dornevia.falcon.features.changename

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.dornevia.dua.R
import com.dornevia.falcon.BaseFragment
import com.dornevia.falcon.BaseViewModel
import com.dornevia.falcon.ScreenView

/**
 * View model of the name page: shows the "program_name" argument for editing and hands the
 * entered name on when next is tapped.
 */
class ChangeNameFragmentFactory(model: ScreenView, fragment: BaseFragment) : BaseViewModel(model, fragment) {

    /**
     * Set only by bind, so a view model built any other way fails on the first tap.
     */
    private lateinit var onNextClicked: (View, Bundle?) -> Unit

    override fun onShow() {
        val root = fragment.requireView()
        val nameField = root.requireViewById<EditText>(R.id.programNameEdit)
        // Filled only when empty, so showing the page again keeps what the user typed.
        if (nameField.text.isEmpty()) {
            nameField.setText(fragment.arguments?.getString("program_name"))
        }
        root.requireViewById<TextView>(R.id.nextName).setOnClickListener {
            // The entered name is trimmed, so "  Quiet " is sent as "Quiet", under the same key it
            // was read from.
            onNextClicked(it, bundleOf("program_name" to nameField.text.toString().trim()))
        }
    }

    override fun onHide() {
    }

    companion object {
        fun bind(model: ScreenView, fragment: BaseFragment, onNextClicked: (View, Bundle?) -> Unit) {
            val vm = ChangeNameFragmentFactory(model, fragment)
            vm.onNextClicked = onNextClicked
            fragment.viewModel = vm
        }
    }
}
