package com.dornevia.falcon;

import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class BindingLookup {

    /**
     * Returns the image request manager for loads bound to the given view.
     *
     * @param imageView the view the requests are bound to.
     * @return request manager of the view.
     */
    @NonNull
    public static ImageRequestManager getBinding(@NonNull final View imageView) {
        // Requests follow the lifecycle of the view's fragment or activity. The cast fails unless
        // Glide is set to create ImageRequestManager instances.
        return (ImageRequestManager) Glide.with(imageView);
    }
}
