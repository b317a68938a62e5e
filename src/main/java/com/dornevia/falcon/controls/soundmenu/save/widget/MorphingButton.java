/*
 * A button whose background is a pair of GradientDrawables in a StateListDrawable, so morph() can
 * animate the normal drawable while the pressed one jumps straight to its target. morph() hands
 * the old and new values to MorphingAnimation, clears the text while the animation runs and sets
 * params.text when it ends. The button keeps the last target colour and corner radius, so each
 * morph starts from where the previous one was told to end. A morph requested while another is
 * running is dropped.
 */
package com.dornevia.falcon.controls.soundmenu.save.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that morphs its shape, colour, size and position into a new state, after the
 * morphing-button pattern, with the target position added to the parameters.
 */
public class MorphingButton extends AppCompatButton {

    /**
     * Shown when not pressed, and the one drawable that MorphingAnimation animates.
     */
    private final GradientDrawable drawableNormal = new GradientDrawable();
    private final GradientDrawable drawablePressed = new GradientDrawable();
    /**
     * Last target colour and radius; both start at 0, so the first morph animates from 0 to the
     * given values.
     */
    private int color;
    private int cornerRadius;
    /**
     * Set in morph and cleared in the animation's end callback.
     */
    private boolean animationInProgress;

    public MorphingButton(Context context) {
        super(context);
        initView();
    }

    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MorphingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // States are matched in the order they were added, so the pressed entry must come before
        // the empty catch-all set, which would otherwise match every state.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        background.addState(new int[]{}, drawableNormal);
        setBackground(background);
    }

    public void morph(final MorphingButtonParams params) {
        // Calls during a running morph are ignored, not queued, and their listener is never
        // called.
        if (animationInProgress) {
            return;
        }
        animationInProgress = true;
        drawablePressed.setColor(params.colorPressed);
        drawablePressed.setCornerRadius(params.cornerRadius);
        // Text stays empty for the whole morph and is replaced by params.text in the end callback,
        // even if that is null.
        setText(null);

        MorphingAnimation animation = new MorphingAnimation(this, drawableNormal, color, params.color,
                cornerRadius, params.cornerRadius, getWidth(), params.width, getHeight(), params.height,
                params.x, params.y, params.duration, new MorphingAnimation.MorphingAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        animationInProgress = false;
                        setText(params.text);
                        if (params.animationListener != null) {
                            params.animationListener.onAnimationEnd();
                        }
                    }
                });
        // Stored after the animation is built, which has already taken the old values, so the next
        // morph starts from this target.
        color = params.color;
        cornerRadius = params.cornerRadius;
        animation.start();
    }

    /**
     * Target state of a morph.
     */
    public static class MorphingButtonParams {
        /**
         * Every field left unset stays at 0 or null; a morph with width 0 shrinks the button to
         * zero pixels wide.
         */
        private int duration;
        private int cornerRadius;
        private float x;
        private float y;
        private int width;
        private int height;
        private int color;
        private int colorPressed;
        private String text;
        private MorphingAnimation.MorphingAnimationListener animationListener;

        private MorphingButtonParams() {
        }

        public static MorphingButtonParams create() {
            return new MorphingButtonParams();
        }

        public MorphingButtonParams duration(int duration) {
            this.duration = duration;
            return this;
        }

        public MorphingButtonParams cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public MorphingButtonParams x(float x) {
            this.x = x;
            return this;
        }

        public MorphingButtonParams y(float y) {
            this.y = y;
            return this;
        }

        public MorphingButtonParams width(int width) {
            this.width = width;
            return this;
        }

        public MorphingButtonParams height(int height) {
            this.height = height;
            return this;
        }

        public MorphingButtonParams color(int color) {
            this.color = color;
            return this;
        }

        public MorphingButtonParams colorPressed(int colorPressed) {
            this.colorPressed = colorPressed;
            return this;
        }

        public MorphingButtonParams text(String text) {
            this.text = text;
            return this;
        }

        public MorphingButtonParams animationListener(MorphingAnimation.MorphingAnimationListener animationListener) {
            this.animationListener = animationListener;
            return this;
        }
    }
}
