package com.dornevia.falcon.controls.equalizer;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Progress runs from 0 to 240 in steps of 20 per bubble, mapping to bubble values -6 to 6.
 */
public class EqualizerSeekBar extends AppCompatSeekBar {

    /**
     * This field has no initializer, so a thumb stored by setThumb during the superclass
     * constructor is kept.
     */
    private Drawable thumb;
    private OnSeekBarListener seekBarListener;
    private ValueAnimator animator;
    /**
     * Twelve bubble steps of 20 progress units give a maximum of 240.
     */
    private final int bubbleRange = 12;

    public interface OnSeekBarListener {
    }

    public EqualizerSeekBar(Context context) {
        super(context);
        setMax(bubbleRange * 20);
    }

    public EqualizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(bubbleRange * 20);
    }

    public void setOnSeekBarListener(OnSeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    @Override
    public Drawable getThumb() {
        return thumb;
    }

    /**
     * Sets the thumb that will be drawn at the end of the progress meter within the SeekBar
     * and keeps a reference to it for touch handling.
     *
     * @param thumb the Drawable to be used as the thumb.
     */
    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down press further than 100 px outside the thumb bounds returns false and declines the
        // whole gesture. An accepted press returns true without passing the down event to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press is only accepted close to the thumb
            int thumbMinError = 100, thumbMaxError = 100;
            return event.getX() >= thumb.getBounds().left - thumbMinError && event.getX() <= thumb.getBounds().right + thumbMaxError &&
                    event.getY() <= thumb.getBounds().bottom + thumbMaxError && event.getY() >= thumb.getBounds().top - thumbMinError;
        }
        return super.onTouchEvent(event);
    }

    /**
     * <br>
     * Gets the bubble value corresponding to the current progress value.
     * <br>
     *
     * @return The corresponding bubble value.
     */
    public int getBubbleValue() {
        // Integer division drops partial steps, so progress 130 gives 6 - 6 = 0, and 139 also
        // gives 0.
        return (getProgress() / 20) - (bubbleRange / 2);
    }

    /**
     * <br>
     * Set bubble value to the seek bar optionally with animation.
     * <br>
     *
     * @param bubbleValue The bubble value to be set.
     * @param animate     Set true to animate the change, false to set it directly.
     */
    public void setBubbleValue(int bubbleValue, boolean animate) {
        if (!animate) {
            // Bubble 0 maps to progress 120, -6 to 0 and 6 to 240. setProgress clamps anything
            // outside 0 to 240.
            setProgress((bubbleValue + bubbleRange / 2) * 20);
        } else {
            // A running animation is cancelled so two animators never write progress at once.
            if (animator != null && animator.isRunning()) animator.cancel();
            animator = ValueAnimator.ofInt(getProgress(), (bubbleValue + bubbleRange / 2) * 20);
            // Duration is 150 ms per two steps, rounded down. A change of 5 steps takes 300 ms,
            // and a single step takes 0 ms.
            int bubbleDiff = Math.abs((getProgress() / 20) - (bubbleValue + bubbleRange / 2));
            animator.setDuration((bubbleDiff / 2) * 150);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    setProgress(val);
                }
            });
            animator.start();
        }
    }

    /**
     * <br>
     * Gets Y location of the seekbar.
     * <br>
     *
     * @return The Y location of the seekbar.
     */
    public int getProgressYLocation() {
        // Bubble values stay within -6 to 6, so the divisor ranges from 1 to 13.
        return this.getMeasuredWidth() / (getBubbleValue() + 7);
    }
}
