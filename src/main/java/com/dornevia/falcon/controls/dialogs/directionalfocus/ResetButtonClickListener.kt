/*
 * On a click, sends analytics, fades the fragment view out over 100 ms, restores the program views
 * and hides the fragment. After 230 ms it asks the service to refresh to the first program's key.
 */
package com.dornevia.falcon.controls.dialogs.directionalfocus

import android.view.View
import android.widget.Button
import com.dornevia.falcon.drawables.FadeAnimations
import com.dornevia.falcon.service.hearigaids.HaDeviceService
import com.dornevia.falcon.service.hearigaids.HearingAidProgram

class ResetButtonClickListener internal constructor(
    private val button: Button,
    private val fragment: DirectionalFocusFragment,
    private val service: HaDeviceService,
    private val programName: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.sendAnalytics("go_to_first")
        FadeAnimations.fadeOutWithDuration(fragment.view, 100)
        fragment.hideProgramViews()
        fragment.showFragment(true)

        button.postDelayed({
            // This throws if the program list is empty or its first entry is not a
            // HearingAidProgram.
            val program = service.programs[0] as HearingAidProgram
            service.refreshPrograms(program.getProgramKey())
        }, 230L)
    }
}
