/*
 * Volume bar made of a VolumeControlSeekBar between low and high icons, kept in whole volume steps
 * in the volume field. The seek bar works in finer units: its max and progress are steps times the
 * seek bar's smoothness. Icon clicks, track taps and drags all convert progress back to steps,
 * store the result in volume and tell the VolumeMeterListener. The tracking flag is set while a
 * drag or an icon press is in progress. While it is set, outside volume updates and the volume
 * callback do not move the slider.
 */
package com.dornevia.falcon.controls.volumecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;

import com.dornevia.dua.R;
import com.dornevia.falcon.drawables.HomeScreenDrawables;
import com.dornevia.falcon.util.ObservableFieldCallback;

public class VolumeMeterBarLayout extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, VolumeControlSeekBar.SeekBarListener {

    private ImageView lowIcon;
    private ImageView highIcon;
    private VolumeControlSeekBar seekBar;

    private VolumeMeterListener listener;
    /**
     * Current volume in whole steps; the slider follows it through volumeCallback while attached.
     */
    private final ObservableField<Integer> volume = new ObservableField<>();
    private Integer maxValue;
    /**
     * True during a drag or while an icon is held down.
     */
    private boolean tracking = false;

    public VolumeMeterBarLayout(@NonNull Context context) {
        super(context);
    }

    public VolumeMeterBarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VolumeMeterBarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private VolumeMeterBarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes (@NonNull Context context, @Nullable AttributeSet attrs) {
        // Inflates the child layout into this frame, which must happen before bindViews looks the
        // children up.
        LayoutInflater.from(context).inflate(R.layout.control_volume_meter_bar, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VolumeMeterBarColors);
        // Both values default to -1 when the attribute is absent.
        maxValue = typedArray.getInt(3, -1);
        volume.set(typedArray.getInt(2, -1));;
        typedArray.recycle();
        bindViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        lowIcon = findViewById(R.id.img_volumeLow);
        highIcon = findViewById(R.id.img_volumeHigh);
        seekBar = findViewById(R.id.volumeControlSeekbar);

        // Max is in progress units, for example 10 steps times smoothness 100 gives 1000.
        seekBar.setMax(maxValue * seekBar.getVolumeControlSmoothness());
        setProgress(volume.get());

        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setSeekBarListener(this);

        highIcon.setOnClickListener(this);
        lowIcon.setOnClickListener(this);

        highIcon.setOnTouchListener(this);
        lowIcon.setOnTouchListener(this);

        // Both icons start in their unselected look.
        setControls(false);
    }

    private final ObservableFieldCallback volumeCallback = new ObservableFieldCallback() {
        @Override
        public void onFieldChanged(ObservableField observableField) {
            // Skipped during a drag or icon press, so an outside volume change does not pull the
            // thumb from under the finger.
            if(!tracking) {
                setProgress(volume.get());
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback is registered only while attached and removed on detach, so a detached bar
        // stops reacting to volume changes.
        volume.addOnPropertyChangedCallback(volumeCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        volume.removeOnPropertyChangedCallback(volumeCallback);
    }

    private void setControls(boolean activate) {
        updateLowIcon(activate);
        updateHighIcon(activate);
    }

    private void updateLowIcon(boolean activate) {
        Drawable drawable = activate ? HomeScreenDrawables.getSelectedVolumeMeterBar(getContext(), R.drawable.ic_volume_min) :
                HomeScreenDrawables.getUnselectedVolumeMeterBar(getContext(), R.drawable.ic_volume_min);
        lowIcon.setImageDrawable(drawable);
    }

    private void updateHighIcon(boolean activate) {
        Drawable drawable = activate ? HomeScreenDrawables.getSelectedVolumeMeterBar(getContext(), R.drawable.ic_volume_max) :
                HomeScreenDrawables.getUnselectedVolumeMeterBar(getContext(), R.drawable.ic_volume_max);
        highIcon.setImageDrawable(drawable);
    }

    public int getVolumeControlSmoothness() {
        return seekBar.getVolumeControlSmoothness();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        seekBar.setMax(this.maxValue * seekBar.getVolumeControlSmoothness());
    }

    public int getCurrentValue() {
        return volume.get();
    }

    /**
     * Takes whole steps; for example, 7 with smoothness 100 sets progress 700.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress * seekBar.getVolumeControlSmoothness());
    }

    public void setVolumeMeterChangeListener(VolumeMeterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.img_volumeHigh:
                // Integer division gives the current whole step, for example progress 750 gives
                // step 7; the high icon only steps while that is below maxValue.
                if(seekBar.getProgress()/seekBar.getVolumeControlSmoothness() < maxValue) {
                    stepVolume(true);
                }
                break;

            case R.id.img_volumeLow:
                if(seekBar.getProgress()/seekBar.getVolumeControlSmoothness() > 0) {
                    stepVolume(false);
                }
                break;
        }
        // Resets tracking after the icon's click, matching the release in onTouch.
        tracking = false;
    }

    private void stepVolume(boolean isUp) {

        if (isUp) {
            seekBar.setProgress(seekBar.getProgress()+seekBar.getVolumeControlSmoothness());
        } else {
            seekBar.setProgress(seekBar.getProgress()-seekBar.getVolumeControlSmoothness());
        }

        // Converts the clamped progress back to steps, so an icon step from progress 650 lands on
        // 750 and reports 7.
        int proxyVolume = seekBar.getProgress()/seekBar.getVolumeControlSmoothness();
        volume.set(proxyVolume);

        if (listener != null) {
            listener.onVolumeChanged(proxyVolume, true);
        }
    }

    public void updateVolume(int volume) {
        if( !tracking ) {
            this.volume.set(volume);
            // ObservableField.set notifies only when the value changes, so notifyChange forces the
            // callback and re-snaps the slider even when the volume is equal.
            this.volume.notifyChange();
        }
    }

    public int getSliderVolume() {
        // Raw progress units, not steps.
        return seekBar.getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        //Do not update global volume in middle of volume values
        int currentVolume = volume.get();
        VolumeControlSeekBar volumeControlSeekBar = (VolumeControlSeekBar) seekBar;
        // lowerBound is the midpoint below the current step, for example 650 for volume 7 at
        // smoothness 100.
        int lowerBound = (volumeControlSeekBar.getVolumeControlSmoothness() * currentVolume)-(volumeControlSeekBar.getVolumeControlSmoothness()/2);
        // Rounds to the nearest step: progress 649 gives (649+50)/100 = 6, while 650 gives 7.
        int proxyVolume = (progress+(volumeControlSeekBar.getVolumeControlSmoothness()/2))/volumeControlSeekBar.getVolumeControlSmoothness();

        // Only user moves are reported; a progress landing exactly on the midpoint below the
        // current step is ignored.
        if( lowerBound != progress && fromUser) {
            volume.set(proxyVolume);
            if (listener != null) listener.onVolumeChanged(proxyVolume, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        // Both icons show as selected while the thumb is dragged.
        setControls(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        setControls(false);

        int progress = seekBar.getProgress();
        VolumeControlSeekBar volumeControlSeekBar = (VolumeControlSeekBar) seekBar;
        // Same rounding as onProgressChanged, so the final volume is the step nearest the release
        // point.
        int proxyVolume = (progress+(volumeControlSeekBar.getVolumeControlSmoothness()/2))/volumeControlSeekBar.getVolumeControlSmoothness();
        volume.set(proxyVolume);

        if (listener != null) {
            listener.onVolumeChanged(volume.get(), true);
        }
        // Snaps the thumb onto the step boundary, for example progress 649 becomes 600.
        seekBar.setProgress(proxyVolume*this.seekBar.getVolumeControlSmoothness());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Holding an icon also blocks outside volume updates until release or cancel.
                tracking = true;
                if (view.getId() == R.id.img_volumeLow) {
                    updateLowIcon(true);
                } else if (view.getId() == R.id.img_volumeHigh) {
                    updateHighIcon(true);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (view.getId() == R.id.img_volumeLow) {
                    updateLowIcon(false);
                } else if (view.getId() == R.id.img_volumeHigh) {
                    updateHighIcon(false);
                }
                break;
            default:
                break;
        }

        // Returning false leaves the event to the icon's click handling, so onClick still runs.
        return false;
    }

    @Override
    public void onValueChanged(SeekBar seekBar) {
        // A tap-step on the track clears any selected icon look.
        setControls(false);
        int proxyVolume = seekBar.getProgress() / this.seekBar.getVolumeControlSmoothness();
    }

    @Override
    public void onTap() {
        if (listener != null) {
            listener.onTap();
        }
    }

    @Override
    public void onDecrease(VolumeControlSeekBar volumeControlSeekBar) {
        // stepDown moves the bar by one step of progress, while volume drops by one but stays at
        // or above 0.
        volumeControlSeekBar.stepDown(1);
        volume.set(Math.max(volume.get() - 1, 0));
        if (listener != null) {
            listener.onVolumeChanged(volume.get(), true);
        }
    }

    @Override
    public void onIncrease(VolumeControlSeekBar volumeControlSeekBar) {
        volumeControlSeekBar.stepUp(1);
        // Volume rises by one but stays at or below maxValue.
        volume.set(Math.min(volume.get() + 1, maxValue));
        if (listener != null) {
            listener.onVolumeChanged(volume.get(), true);
        }
    }

    public View getView() {
        return this;
    }
}
