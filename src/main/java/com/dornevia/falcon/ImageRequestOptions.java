/*
 * RequestOptions subclass in which every chained call returns ImageRequestOptions. Each overridden
 * Glide method that returns plain RequestOptions forwards to a final method here, which calls the
 * matching superclass method and casts. The pairs do not always share a name: signature goes to
 * transform(Key), sizeMultiplier to alpha, decode to resourceType, set to setOption,
 * skipMemoryCache to skipCache, dontAnimate to cloneWithoutAnimation, dontTransform to
 * cloneWithoutTransform, lock to cloneWithoutTransitions and clone to copyOptions.
 */
package com.dornevia.falcon;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @CheckResult
    public ImageRequestOptions clone() {
        return copyOptions();
    }

    @Override
    @NonNull
    @CheckResult
    public RequestOptions skipMemoryCache(boolean skip) {
        return skipCache(skip);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestOptions dontAnimate() {
        return cloneWithoutAnimation();
    }

    @Override
    @NonNull
    public RequestOptions lock() {
        return cloneWithoutTransitions();
    }

    @Override
    @NonNull
    public RequestOptions dontTransform() {
        return cloneWithoutTransform();
    }

    @Override
    @NonNull
    @CheckResult
    public RequestOptions signature(@NonNull Key key) {
        // Java picks transform by the argument's static type: this Key-typed call reaches
        // transform(Key), which sets a signature, while a Transformation-typed argument reaches
        // transform(Transformation) and then transformBitmap.
        return transform(key);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestOptions decode(@NonNull Class resourceClass) {
        return resourceType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float value) {
        // value must lie from 0.0 to 1.0, as FloatRange states; alpha passes it to the superclass
        // sizeMultiplier unchanged.
        return alpha(value);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestOptions set(@NonNull Option option, @NonNull Object value) {
        return setOption(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestOptions transform(@NonNull Transformation transformation) {
        return transformBitmap(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestOptions apply(@NonNull RequestOptions options) {
        // applyOptions merges the given options into this one; ImageRequestBuilder and
        // ImageRequestManager call it on a fresh instance to convert a plain RequestOptions.
        return applyOptions(options);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions alpha(@FloatRange(from = 0.0D, to = 1.0D) float value) {
        // Each cast in these helpers relies on the superclass method returning this object or a
        // copy of it; because the class is final, both have exactly this runtime type.
        return (ImageRequestOptions) super.sizeMultiplier(value);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions applyOptions(@NonNull RequestOptions options) {
        return (ImageRequestOptions) super.apply(options);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions cloneWithoutAnimation() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    @NonNull
    public final ImageRequestOptions cloneWithoutTransform() {
        return (ImageRequestOptions) super.dontTransform();
    }

    @NonNull
    public final ImageRequestOptions cloneWithoutTransitions() {
        return (ImageRequestOptions) super.lock();
    }

    @CheckResult
    public final ImageRequestOptions copyOptions() {
        return (ImageRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions onlyRetrieveFromCache(boolean enabled) {
        return (ImageRequestOptions) super.onlyRetrieveFromCache(enabled);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions override(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions priority(@NonNull Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions resourceType(@NonNull Class<?> resourceClass) {
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public final <T> ImageRequestOptions setOption(@NonNull Option<T> option, @NonNull T value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions skipCache(boolean skip) {
        return (ImageRequestOptions) super.skipMemoryCache(skip);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions transform(@NonNull Key key) {
        return (ImageRequestOptions) super.signature(key);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions transformBitmap(@NonNull Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }
}
