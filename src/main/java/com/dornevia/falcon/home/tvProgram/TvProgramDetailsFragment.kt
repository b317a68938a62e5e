/*
 * Shows and hides a TV-program panel with two volume sliders and two mute icons. User actions go
 * out to externally set listeners, and state comes back in through the update methods.
 * showHideFragment toggles visibility with a fade transaction. While the panel is shown, the host
 * BaseActivity is marked suspended and the dismiss callback is registered on its visibleState.
 * hide undoes both steps and first sends analytics for any slider moved since the view was
 * created. All of this assumes the host activity is a BaseActivity.
 */
package com.dornevia.falcon.home.tvProgram

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dornevia.dua.R
import com.dornevia.falcon.BaseActivity
import com.dornevia.falcon.analytics.AnalyticsEvent
import com.dornevia.falcon.controls.volumecontrol.VolumeMeterBarLayout
import com.dornevia.falcon.controls.volumecontrol.VolumeMeterListener
import com.dornevia.falcon.drawables.HomeScreenDrawables
import com.dornevia.falcon.util.ObservableFieldCallback

class TvProgramDetailsFragment : Fragment() {

    /**
     * Changes only through updateTvMuted, so repeated taps on the TV mute icon before that call
     * request the same new state.
     */
    private var isTVMuted: Boolean = false

    /**
     * Set true only in the show branch of showHideFragment and false in hide, independently of
     * Fragment.isHidden.
     */
    private var shown = false

    /**
     * Both initial values are read once in onViewCreated, so trackSliderEvents always compares
     * against the values at view creation, not at the latest show.
     */
    private var soundInInitValue = 0

    private var wupsInitValue = 0

    // Hides this panel when the activity's visible state changes.
    private val dialogDismissPropertyChanged: Observable.OnPropertyChangedCallback = object :
        ObservableFieldCallback<Boolean>() {

        override fun onFieldChanged(
            observableField: ObservableField<Boolean>
        ) {
            hide(true)
        }
    }


    var muteIconClickedListener: MuteIconListener? = null

    var soundInVolumeListener: TvStateListener? = null

    fun isShown() = shown

    /**
     * Uses requireView, so calling this before onViewCreated or after the view is destroyed
     * throws.
     */
    fun setVolumeMeterChangeListener(listener: VolumeMeterListener?) = requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlHA).setVolumeMeterChangeListener(listener)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_tv_details, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().requireViewById<ImageView>(R.id.muteHearingAid).setImageDrawable(HomeScreenDrawables.getUnmutedIcon(activity))
        requireView().requireViewById<ImageView>(R.id.muteTv).setImageDrawable(HomeScreenDrawables.getUnmutedIcon(activity))

        // A tap on the content area closes the panel with the fade animation.
        requireView().requireViewById<RelativeLayout>(R.id.contentLayout).setOnClickListener {
            hide(true)
        }

        requireView().requireViewById<ImageView>(R.id.muteHearingAid).setOnClickListener {
            muteIconClickedListener?.onMuteIconClicked(requireView().requireViewById<ImageView>(R.id.muteHearingAid))
        }

        requireView().requireViewById<ImageView>(R.id.muteTv).setOnClickListener {
            // Asks the listener for the inverse of the stored TV mute state; the icon does not
            // change here.
            soundInVolumeListener?.onTvStateChanged(!isTVMuted)
        }

        requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlTV).setVolumeMeterChangeListener(object : VolumeMeterListener {
            override fun onVolumeChanged(volume: Int, fromUser: Boolean) {
                soundInVolumeListener?.onTvVolumeChanged(volume, fromUser)
            }

            override fun onTap() {}
        })
        soundInInitValue = requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlTV).currentValue
        wupsInitValue = requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlHA).currentValue
    }


    fun updateHAVolumeProgress(
        progress: Int,
        volumeSteps: Int
    ) {
        // Sets the step count before the progress so the progress is applied to the updated range.
        requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlHA).maxValue = volumeSteps
        requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlHA).updateVolume(progress)
    }

    fun updateTVVolumeProgress(
        progress: Int,
        volumeSteps: Int
    ) {
        requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlTV).maxValue = volumeSteps
        requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlTV).updateVolume(progress)
    }

    fun updateHAMute(muted: Boolean) {

        // Sends an event on every call, even when the state is unchanged; the second argument is
        // false here and true in updateTvMuted.
        AnalyticsEvent.muteUsedWithVolume(muted, false).send()
        requireView().requireViewById<ImageView>(R.id.muteHearingAid).setImageDrawable(if (muted) HomeScreenDrawables.getMutedIcon(context) else HomeScreenDrawables.getUnmutedIcon(context))
    }
    fun updateTvMuted(muted: Boolean) {

        AnalyticsEvent.muteUsedWithVolume(muted, true).send()
        isTVMuted = muted
        requireView().requireViewById<ImageView>(R.id.muteTv).setImageDrawable(if (muted) HomeScreenDrawables.getMutedIcon(activity) else HomeScreenDrawables.getUnmutedIcon(activity))
    }

    private fun trackSliderEvents() {

        // A slider reports only when its value differs from the captured one; for example, a TV
        // slider moved from 5 to 8 sends soundinSlider(5, 8), while 5 to 5 sends nothing.
        if(soundInInitValue != requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlTV).currentValue) {
            AnalyticsEvent.soundinSlider(
                    soundInInitValue,
                    requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlTV).currentValue
            ).send()
        }
        if(wupsInitValue != requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlHA).currentValue) {
            AnalyticsEvent.wupsSlider(
                    wupsInitValue,
                    requireView().requireViewById<VolumeMeterBarLayout>(R.id.volumeControlHA).currentValue
            ).send()
        }
    }

    fun showHideFragment() {

        val activity = activity

        // Without an attached activity the toggle does nothing.
        val fragmentManager: FragmentManager = activity?.supportFragmentManager ?: return

        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.anim_fade_in, R.anim.anim_fade_out
        )
        // The show branch uses the local transaction. The hide branch calls hide, which commits
        // its own transaction, so the local one is committed with only the animations set.
        if (isHidden) {
            (activity as BaseActivity).suspended = true
            transaction.show(this@TvProgramDetailsFragment)
            (activity as BaseActivity).visibleState.addOnPropertyChangedCallback(
                dialogDismissPropertyChanged
            )
            shown = true
        } else {
            hide(true)
        }

        transaction.commit()

    }

    fun hide(withAnimation: Boolean) {
        // Slider analytics are sent before hiding on every path that reaches hide. Removing the
        // callback stops later visibleState changes from calling hide again, and the casts throw
        // if the host is not a BaseActivity.
        trackSliderEvents()
        (activity as BaseActivity).suspended = false
        (activity as BaseActivity).visibleState.removeOnPropertyChangedCallback(
            dialogDismissPropertyChanged
        )

        activity?.let {
            val fragmentManager: FragmentManager = it.supportFragmentManager

            val transaction = fragmentManager.beginTransaction()
            // Every call site in this class passes true, so the fade is always applied here.
            if (withAnimation) {
                transaction.setCustomAnimations(
                    R.anim.anim_fade_in, R.anim.anim_fade_out
                )
            }
            transaction.hide(this@TvProgramDetailsFragment)
            shown = false
            transaction.commit()
        }
    }
}
