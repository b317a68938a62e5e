/*
 * Seek bar whose thumb turns visible or transparent with its enabled state, and which only takes a
 * gesture that begins on or near the thumb. setThumb records the drawable so getThumb returns it
 * and the press test can read its bounds. When disabled, every touch is refused. A press starting
 * outside the padded thumb area is rejected, so the view gets none of that gesture's later events.
 * A press inside is accepted as a click, and the later events go to the superclass.
 */
package com.dornevia.falcon.controls.soundmixer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.dornevia.dua.R;

public class SoundMixerSeekBar extends AppCompatSeekBar {

    private Drawable enabledThumb;
    private Drawable disabledThumb;
    private Drawable currentThumb;

    /**
     * Extra margin in pixels around the thumb bounds, read once when the view is built.
     */
    private final int thumbTouchIncrease = getResources().getDimensionPixelSize(R.dimen.thumb_touch_increase);

    public SoundMixerSeekBar(Context context) {
        super(context);
    }

    public SoundMixerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabledThumb = ContextCompat.getDrawable(getContext(), R.drawable.volume_control_thumb);
        // A transparent color drawable hides the thumb but still gives the press test bounds to
        // read.
        disabledThumb = ContextCompat.getDrawable(getContext(), android.R.color.transparent);
    }

    @Override
    public Drawable getThumb() {
        return currentThumb;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        currentThumb = thumb;
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        setThumb(enable ? enabledThumb : disabledThumb);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }

        // Only the first press is tested; any later event the view receives goes to the stock seek
        // bar handling.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }

        // increase the touch area of the thumb
        boolean thumb = (event.getX() >= currentThumb.getBounds().left - thumbTouchIncrease && event.getX() <= currentThumb.getBounds().right + thumbTouchIncrease) &&
                (event.getY() <= currentThumb.getBounds().bottom + thumbTouchIncrease && event.getY() >= currentThumb.getBounds().top - thumbTouchIncrease);

        // Trigger thumb click
        if (thumb) {
            performClick();
        }

        // Returning false for a press off the thumb means taps on the track do not move the thumb.
        return thumb;
    }
}
