/*
 * Sets a Glide-loaded image as a view's background instead of its content. When a background is
 * already shown, it cross-fades from that background to the new image over 200 ms. The first image
 * is set with no fade.
 */
package com.dornevia.falcon.cache;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class BackgroundFadeTarget extends ViewTarget<View, Drawable> {

  public BackgroundFadeTarget(@NonNull View view) {
    super(view);
  }

  @Override
  public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
    Drawable oldDrawable = getView().getBackground();
    if (oldDrawable == null) {
      getView().setBackground(resource);
    }
    else {
      // fade from the currently shown layer of a previous transition
      if (oldDrawable instanceof TransitionDrawable) {
        oldDrawable = ((TransitionDrawable)oldDrawable).getDrawable(1);
      }
      TransitionDrawable td;
      Drawable[] drawables = new Drawable[] {
          oldDrawable,
          resource
      };
      td = new TransitionDrawable(drawables);
      // Cross-fade makes the old layer fade out while the new one fades in, rather than the new
      // layer only being drawn over an opaque old one.
      td.setCrossFadeEnabled(true);
      td.startTransition(200);
      getView().setBackground(td);
    }
  }
}
