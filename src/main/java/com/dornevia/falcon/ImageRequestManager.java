/*
 * Glide RequestManager that hands out ImageRequestBuilder instances. as() is routed to asType,
 * which builds one bound to this manager, and asBitmap, asDrawable and load(String) cast the
 * superclass results, relying on the superclass creating its builders through the overridden as().
 * setRequestOptions makes sure every options object it stores is an ImageRequestOptions.
 */
package com.dornevia.falcon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(@NonNull Glide loader, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(loader, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder as(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String path) {
        return loadString(path);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder) super.asDrawable();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> loadString(@Nullable String path) {
        return (ImageRequestBuilder) super.load(path);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {

        if ((options instanceof ImageRequestOptions)) {
            super.setRequestOptions(options);
        } else {

            // A plain RequestOptions is copied into a fresh ImageRequestOptions by applyOptions,
            // so builders later find options of the custom type and can use its typed methods.
            super.setRequestOptions(new ImageRequestOptions().applyOptions(options));
        }
    }
}
