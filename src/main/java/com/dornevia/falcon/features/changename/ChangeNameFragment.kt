/*
 * Holds no logic of its own: it inflates fragment_change_name without attaching it, leaving the
 * fragment manager to add the view to the container.
 */
package com.dornevia.falcon.features.changename

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dornevia.dua.R
import com.dornevia.falcon.BaseFragment

/**
 * The name page; its view model comes from ChangeNameFragmentFactory.bind.
 */
class ChangeNameFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_change_name, container, false)
}
