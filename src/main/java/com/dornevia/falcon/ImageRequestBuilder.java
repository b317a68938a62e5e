/*
 * Glide request builder whose chained calls keep returning ImageRequestBuilder, so typed calls
 * such as withoutAnimation and diskCacheStrategy can follow a load. Each overridden Glide method
 * forwards to a method here that calls the superclass and casts the result. The two option helpers
 * store their result in the inherited requestOptions field, first upgrading a plain RequestOptions
 * to ImageRequestOptions when needed.
 */
package com.dornevia.falcon;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder apply(@NonNull RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Object model) {
        return loadObject(model);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String path) {
        return loadString(path);
    }

    @Override
    @CheckResult
    public ImageRequestBuilder<TranscodeType> clone() {
        return cloneRequest();
    }

    /**
     * Package-private, so only code in this package, such as ImageRequestManager.asType, can
     * construct it.
     */
    ImageRequestBuilder(@NonNull Glide loader, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(loader, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> applyOptions(@NonNull RequestOptions options) {
        // The casts in this class rely on the superclass calls returning this builder, or, for
        // clone, a copy of the same runtime class.
        return (ImageRequestBuilder) super.apply(options);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // When getMutableOptions() already yields ImageRequestOptions, the strategy is applied to it directly.
        // Otherwise requestOptions is first applied onto a fresh ImageRequestOptions.
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);

        } else {

            requestOptions = new ImageRequestOptions().applyOptions(requestOptions).diskCacheStrategy(strategy);
        }
        // Stores the result in requestOptions and returns this same builder so calls can chain.
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadObject(@Nullable Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadString(@Nullable String path) {
        return (ImageRequestBuilder) super.load(path);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> cloneRequest() {
        return (ImageRequestBuilder) super.clone();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> withoutAnimation() {
        // Same upgrade pattern as diskCacheStrategy, with cloneWithoutAnimation applied last;
        // returns this so calls can chain.
        if ((getMutableOptions() instanceof ImageRequestOptions)) {

            requestOptions = ((ImageRequestOptions) getMutableOptions()).cloneWithoutAnimation();
        } else {

            requestOptions = new ImageRequestOptions().applyOptions(requestOptions).cloneWithoutAnimation();
        }
        return this;
    }
}
