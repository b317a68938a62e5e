package com.dornevia.falcon.features.devoptions

import com.dornevia.dua.R
import com.dornevia.falcon.BaseFragment
import com.dornevia.falcon.BaseViewModel
import com.dornevia.falcon.ScreenView
import com.dornevia.falcon.interactivepersonalization.ipparent.IpStorage
import java.util.Calendar

/**
 * Developer options: moves the stored SoundSense Learn invitation time into the past, so the
 * invitation rules can be tried without waiting.
 */
class DevOptionsVm(model: ScreenView, layoutId: Int, fragment: BaseFragment) : BaseViewModel(model, layoutId, fragment) {

    override fun onShow() {
        configureToolbar(true, R.string.dev_options_title)
    }

    override fun onHide() {
    }

    /**
     * @param days how many days ago the last invitation is recorded
     */
    fun setTimeToPref(days: Int) {
        val time = Calendar.getInstance()
        time.add(Calendar.DATE, -days)
        IpStorage(target.baseContext).setLastInvitationTime(time.timeInMillis)
    }

    companion object {
        fun attach(model: ScreenView, layoutId: Int, fragment: BaseFragment) {
            fragment.viewModel = DevOptionsVm(model, layoutId, fragment)
            model.supportFragmentManager
                .beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow()
        }
    }
}
