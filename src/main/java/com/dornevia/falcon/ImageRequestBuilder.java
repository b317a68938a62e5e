package com.dornevia.falcon;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.a.a.c.b.i;
import com.a.a.g.e;
import com.a.a.k;

/**
 * Typed builder that gives the single-letter overloads readable names.
 */
public class ImageRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {
    @Override
    @CheckResult
    @NonNull
    public k a(@NonNull e options) {
        return applyOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@Nullable Object model) {
        return loadObject(model);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@Nullable String path) {
        return loadString(path);
    }

    @Override
    @CheckResult
    public k b() {
        return cloneRequest();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return cloneRequest();
    }

    /**
     * Package-private, so only classes in this package, such as ImageRequestManager.asType, can
     * create builders.
     */
    ImageRequestBuilder(@NonNull com.a.a.e_2 loader, @NonNull com.a.a.l requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(loader, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> applyOptions(@NonNull e options) {
        return (ImageRequestBuilder) super.a(options);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull i strategy) {
        // When a() already yields ImageRequestOptions, the strategy is applied to it directly.
        // Otherwise b is first applied onto a fresh ImageRequestOptions.
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).diskCacheStrategy(strategy);

        } else {

            b = new ImageRequestOptions().applyOptions(b).diskCacheStrategy(strategy);
        }
        // Stores the result in b and returns this same builder so calls can chain.
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadObject(@Nullable Object model) {
        return (ImageRequestBuilder) super.a(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadString(@Nullable String path) {
        return (ImageRequestBuilder) super.a(path);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> cloneRequest() {
        return (ImageRequestBuilder) super.b();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> withoutAnimation() {
        // Same two-way branch as diskCacheStrategy.
        if ((a() instanceof ImageRequestOptions)) {

            b = ((ImageRequestOptions) a()).cloneWithoutAnimation();
        } else {

            b = new ImageRequestOptions().applyOptions(b).cloneWithoutAnimation();
        }
        return this;
    }
}
