/*
 * Provides fade and color transitions for views using ObjectAnimator, the legacy view Animation
 * system and ViewPropertyAnimator. fadeIn, fadeOut and their duration variants check visibility
 * first and then delegate to fadeToVisibility. fadeToVisibility picks the direction from the
 * view's current visibility alone. No state is kept between calls, and as with any Android view
 * animation, calls belong on the UI thread.
 */
package com.dornevia.falcon.drawables;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

public class FadeAnimations {
    /**
     * Milliseconds, used by every animation here that takes no duration argument.
     */
    private static final int FADE_DURATION = 500;

    public static void fadeIn(final View view) {
        fadeInWithDuration(view, FADE_DURATION);
    }

    public static void fadeInWithDuration(final View view, int duration) {
        // Only starts for a view that is not VISIBLE. The GONE passed on has no effect, because
        // such a view takes fadeToVisibility's fade-in branch.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            fadeToVisibility(view, duration, View.GONE);
        }
    }

    public static void fadeOut(final View view) {
        fadeOutWithDuration(view, FADE_DURATION);
    }

    public static void fadeOutWithDuration(final View view, int duration) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            fadeToVisibility(view, duration, View.GONE);
        }
    }

    public static void fadeToVisibility(final View view, int duration, final int visibility) {
        if (view == null) {
            return;
        }
        // A VISIBLE view fades to transparent and then takes the given visibility. Any other view
        // fades in, and the visibility argument is ignored.
        if (view.getVisibility() == View.VISIBLE) {
            // With a single value, the animation starts from the view's current alpha, so a
            // half-faded view fades out from where it is.
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
            ObjectAnimator alpha = ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha);
            alpha.setDuration(duration);
            alpha.setInterpolator(new AccelerateDecelerateInterpolator());
            alpha.start();
            alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view keeps its layout space at alpha 0 until the end, and only then gets
                    // the requested visibility.
                    view.setVisibility(visibility);
                }
            });
        } else {
            // Alpha is zeroed before the view becomes visible, so it doesn't flash at its old
            // opacity before the first animation frame.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
            ObjectAnimator alpha = ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha);
            alpha.setDuration(duration);
            alpha.setInterpolator(new AccelerateDecelerateInterpolator());
            alpha.start();
        }
    }

    public static  void animateColor(final View view, int colorFrom, int colorTo) {
        ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues( colorFrom, colorTo);
        // ArgbEvaluator blends each color channel separately. Plain int interpolation over packed
        // ARGB values would pass through unrelated colors.
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setDuration(FADE_DURATION);

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // A TextView gets its text color animated, and any other view gets its background
                // color.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor((Integer) animator.getAnimatedValue());
                } else {
                    view.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            }
        });

        colorAnimation.start();
    }

    /**
     * Start a fade-in animation on the given view. See also {@link #setFaded(View, boolean)}.
     */
    public static void startFadeInAnimation(View view) {
        if (view == null) {
            return;
        }
        Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(FADE_DURATION);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeInAnimation);
        // A legacy Animation only changes how the view is drawn. Its alpha property and visibility
        // stay unchanged, so a GONE view stays hidden.
        view.setAnimation(animation);
        view.startAnimation(animation);
    }

    /**
     * Toggle the alpha value of the given view between transparent and opaque.
     */
    public static void setFaded(View view, boolean isFaded) {
        if (view == null) {
            return;
        }
        if (isFaded) {
            // A view already at alpha 0 is left as it is, visibility included.
            if (view.getAlpha() != 0f) {
                // Cancels any legacy Animation, such as one from startFadeInAnimation, so it
                // doesn't draw over the property animation.
                view.clearAnimation();
                view.animate()
                        .alpha(0f)
                        .setDuration(FADE_DURATION)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                view.setVisibility(View.GONE);
                            }
                        })
                        .start();
            }
        } else {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            // view.animate() returns the same ViewPropertyAnimator each time, and that animator
            // keeps its listener. Clearing it removes the fade-out listener that would otherwise
            // set GONE when this fade-in ends.
            view.animate()
                    .alpha(1f)
                    .setDuration(FADE_DURATION)
                    .setListener(null)
                    .start();
        }
    }
}
