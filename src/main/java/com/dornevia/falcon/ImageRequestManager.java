package com.dornevia.falcon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.a.a.d.h;
import com.a.a.g.e;
import com.a.a.k;

/**
 * Request manager that hands out ImageRequestBuilder instances instead of the base builder type.
 */
public class ImageRequestManager extends com.a.a.l {
    public ImageRequestManager(@NonNull com.a.a.e_2 loader, @NonNull h lifecycle, @NonNull com.a.a.d.m treeNode, @NonNull Context context) {
        super(loader, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // Passes this manager in, so every builder created here is bound to it.
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@Nullable String path) {
        return loadString(path);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Bitmap> asBitmap() {
        // The cast assumes the super call returns an ImageRequestBuilder.
        return (ImageRequestBuilder) super.f();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder) super.g();
    }

    @Override
    @CheckResult
    @NonNull
    public k f() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public k g() {
        return asDrawable();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> loadString(@Nullable String path) {
        return (ImageRequestBuilder) super.a(path);
    }

    @Override
    protected void a(@NonNull e options) {

        // Options that are already ImageRequestOptions pass straight through. Any other options
        // are applied onto a fresh ImageRequestOptions, so super only ever receives that type.
        if ((options instanceof ImageRequestOptions)) {
            super.a(options);
        } else {

            super.a(new ImageRequestOptions().applyOptions(options));
        }
    }
}
