/*
 * Animates a MorphingButton from one look to another in a single timed pass. The background
 * drawable's corner radius and colour, the view's layout width and height, and its x and y
 * position all run side by side in one AnimatorSet. The caller supplies the start values for
 * colour, corner and size, while x and y start wherever the view stands when start() runs. When
 * the set finishes, the optional listener is called, which is how MorphingButton learns the morph
 * is over.
 */
package com.dornevia.falcon.controls.soundmenu.save.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

/**
 * Runs one morph of a MorphingButton: background colour and corner radius, size and position all
 * change together over the same duration.
 */
public class MorphingAnimation {

    /**
     * Callback for the end of the whole set, not of any single animator.
     */
    public interface MorphingAnimationListener {
        void onAnimationEnd();
    }

    private final MorphingButton view;
    private final GradientDrawable background;
    private final int fromColor, toColor;
    private final float fromCorner, toCorner;
    private final int fromWidth, toWidth, fromHeight, toHeight;
    private final float toX, toY;
    private final long duration;
    private final MorphingAnimationListener listener;

    /**
     * Package-private; MorphingButton passes its last stored colour and corner as the from values
     * and the target params as the to values.
     */
    MorphingAnimation(MorphingButton view, GradientDrawable background, int fromColor, int toColor,
                      float fromCorner, float toCorner, int fromWidth, int toWidth,
                      int fromHeight, int toHeight, float toX, float toY, long duration,
                      MorphingAnimationListener listener) {
        this.view = view;
        this.background = background;
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.fromCorner = fromCorner;
        this.toCorner = toCorner;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.toX = toX;
        this.toY = toY;
        this.duration = duration;
        this.listener = listener;
    }

    public void start() {
        ObjectAnimator cornerAnimation = ObjectAnimator.ofFloat(background, "cornerRadius", fromCorner, toCorner);
        ObjectAnimator colorAnimation = ObjectAnimator.ofInt(background, "color", fromColor, toColor);
        // Without ArgbEvaluator the packed colour ints would be interpolated as plain numbers,
        // giving wrong in-between colours.
        colorAnimation.setEvaluator(new ArgbEvaluator());

        ValueAnimator sizeAnimation = ValueAnimator.ofFloat(0f, 1f);
        sizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Linear mix by the animated value: fromWidth 200, toWidth 100 and value 0.5 give
                // 200 + (-100 × 0.5) = 150.
                layoutParams.width = Math.round(fromWidth + (toWidth - fromWidth) * fraction);
                layoutParams.height = Math.round(fromHeight + (toHeight - fromHeight) * fraction);
                view.setLayoutParams(layoutParams);
            }
        });

        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(view, "x", view.getX(), toX);
        ObjectAnimator yAnimation = ObjectAnimator.ofFloat(view, "y", view.getY(), toY);

        AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration is applied to every child, so all five changes end together.
        animatorSet.setDuration(duration);
        animatorSet.playTogether(cornerAnimation, colorAnimation, sizeAnimation, xAnimation, yAnimation);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animatorSet.start();
    }
}
