/*
 * Shows a developer screen where a typed whole number is saved as a time value through the
 * fragment's view model, after which the screen closes by back navigation.
 */
package com.dornevia.falcon.features.devoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.dornevia.dua.R
import com.dornevia.falcon.BaseFragment

class DevOptionsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_dev_options, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        requireView().requireViewById<Button>(R.id.setTime).setOnClickListener {
            // Empty or non-numeric input ends the click handler early, so nothing is saved and the
            // screen stays open.
            val time = requireView().requireViewById<EditText>(R.id.time).text.toString().toIntOrNull() ?: return@setOnClickListener
            (viewModel as DevOptionsVm).setTimeToPref(time)
            activity?.onBackPressed()
        }
    }
}
