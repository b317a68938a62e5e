package com.dornevia.widexui.dot_animation;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing; override only the calls needed.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
