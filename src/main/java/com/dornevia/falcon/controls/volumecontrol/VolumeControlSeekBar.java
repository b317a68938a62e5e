/*
 * Seek bar that turns taps beside the thumb into one-step changes and reports taps and finished
 * drags to a SeekBarListener. A press on the padded thumb starts a normal drag. A press elsewhere
 * asks the listener to step up or down, with the direction flipped in right-to-left layouts, and
 * then reports the new value. lastProgress holds the progress at the last press or release. A
 * release with unchanged progress counts as a tap, and a changed one is reported as a new value.
 */
package com.dornevia.falcon.controls.volumecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.dornevia.android.util.DisplayUtils;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.util.DeviceUtil;

public class VolumeControlSeekBar extends AppCompatSeekBar {

    /**
     * Callbacks for the owner; onIncrease and onDecrease pass this bar so the owner can move it.
     */
    public interface SeekBarListener {
        void onValueChanged(SeekBar seekBar);
        void onTap();
        void onDecrease(VolumeControlSeekBar volumeControlSeekBar);
        void onIncrease(VolumeControlSeekBar volumeControlSeekBar);
    }

    /**
     * Progress units per whole volume step; the owning layout scales max and progress by it.
     */
    private int volumeControlSmoothness = 100;
    /**
     * Progress recorded at the last handled press or release; compared against the current
     * progress to tell taps from drags.
     */
    private int lastProgress = 0;
    private SeekBarListener listener;
    private Drawable thumbDrawable;
    private int thumbPadding;
    /**
     * Only stored and returned here; defaults to BOTH.
     */
    private Side side = Side.BOTH;

    public VolumeControlSeekBar(Context context) {
        super(context);
        init(context);
    }

    public VolumeControlSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(@NonNull Context context) {
        // Padding of 10 dp around the thumb bounds for the press test.
        thumbPadding = DisplayUtils.dpToPx(10, context);
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumbDrawable = thumb;
    }

    @NonNull
    public Side getSide() {
        return side;
    }

    public void setSide(@NonNull Side side) {
        this.side = side;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press on the thumb or within thumbPadding of it: record progress and let super
                // begin a drag, then return true so the later events arrive.
                if( event.getX() >= thumbDrawable.getBounds().left - thumbPadding && event.getX() <= thumbDrawable.getBounds().right + thumbPadding &&
                        event.getY() <= thumbDrawable.getBounds().bottom + thumbPadding && event.getY() >= thumbDrawable.getBounds().top - thumbPadding) {
                    lastProgress = getProgress();
                    super.onTouchEvent(event);
                } else {
                    // The step is only taken if progress has not moved since it was last recorded;
                    // otherwise this press just records the new progress.
                    if (getProgress() == lastProgress) {
                        // The padded-thumb test has already failed, so x at or past the thumb's
                        // left edge means the press lies beyond its right side or above or below
                        // it.
                        if (event.getX() >= thumbDrawable.getBounds().left) {
                            if (DeviceUtil.isRtlLayout(getContext())) {
                                if(listener != null) listener.onDecrease(this);
                            } else {
                                if(listener != null) listener.onIncrease(this);
                            }
                            lastProgress = getProgress();
                            if(listener != null) listener.onValueChanged(this);

                        } else if (event.getX() <= thumbDrawable.getBounds().right) {
                            if (DeviceUtil.isRtlLayout(getContext())) {
                                if(listener != null) listener.onIncrease(this);
                            } else {
                                if(listener != null) listener.onDecrease(this);
                            }
                            lastProgress = getProgress();
                            if(listener != null) listener.onValueChanged(this);
                        }
                    } else {
                        lastProgress = getProgress();
                    }
                    // Returning false here drops the rest of this gesture, so a press off the
                    // thumb never drags.
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Unchanged progress on release counts as a tap. The release still reaches super,
                // which ends a drag that a press on the thumb started.
                if( lastProgress == getProgress() ) {
                    if(listener != null) listener.onTap();
                    super.onTouchEvent(event);
                    return false;
                } else {
                    lastProgress = getProgress();
                    if(listener != null) listener.onValueChanged(this);
                    super.onTouchEvent(event);
                    return false;
                }

            default:
                super.onTouchEvent(event);
        }

        // Presses on the thumb and any other event actions return true, so the gesture keeps
        // arriving.
        return true;
    }

    public void stepUp(int smoothnessUnits) {
        // Each unit moves progress by 100, and setProgress clamps to the range from 0 to max. For
        // example, progress 300 with stepUp(1) becomes 400.
        setProgress( getProgress() + smoothnessUnits * 100);
    }

    public void stepDown(int smoothnessUnits) {
        setProgress( getProgress() - smoothnessUnits * 100);
    }

    public int getVolumeControlSmoothness() {
        return volumeControlSmoothness;
    }

    public void setVolumeControlSmoothness(int volumeControlSmoothness) {
        this.volumeControlSmoothness = volumeControlSmoothness;
    }

    public int getThumbPadding() {
        return thumbPadding;
    }

    public void setThumbPadding(int thumbPadding) {
        this.thumbPadding = thumbPadding;
    }
}
