package com.dornevia.falcon;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.a.a.c.d.a.i;
import com.a.a.c.h;
import com.a.a.g.e;

/**
 * Gives each single-letter overload of the base class a readable name. Each override forwards to a
 * named method, and each named method calls the matching super overload directly. If a named
 * method called this instead of super, the two would call each other forever.
 */
public final class ImageRequestOptions extends e implements Cloneable {
    @Override
    @CheckResult
    public e a() {
        return copyOptions();
    }

    @Override
    @NonNull
    @CheckResult
    public e a(@NonNull i strategy) {
        return downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public e a(boolean skip) {
        return skipCache(skip);
    }

    @Override
    @NonNull
    @CheckResult
    public e b() {
        return cloneWithoutAnimation();
    }

    @Override
    @NonNull
    @CheckResult
    public e b(boolean enabled) {
        return onlyRetrieveFromCache(enabled);
    }

    @Override
    @NonNull
    public e c() {
        return cloneWithoutTransitions();
    }

    /**
     * Same result as copyOptions(). CloneNotSupportedException is declared here, but this body
     * never throws it.
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    @NonNull
    public e d() {
        return cloneWithoutTransform();
    }

    @Override
    @NonNull
    @CheckResult
    public e b(@NonNull com.a.a.c.b.i strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public e b(@NonNull h key) {
        return transform(key);
    }

    @Override
    @NonNull
    @CheckResult
    public e b(@NonNull Class resourceClass) {
        return resourceType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@FloatRange(from = 0.0D, to = 1.0D) float value) {
        return alpha(value);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(int width, int height) {
        return override(width, height);
    }

    /**
     * This override takes a raw option and a plain Object, so it skips the type check that
     * setOption's type parameter enforces between option and value.
     */
    @Override
    @NonNull
    @CheckResult
    public e a(@NonNull com.a.a.c.i option, @NonNull Object value) {
        return setOption(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public e a(@NonNull com.a.a.c.m transformation) {
        return transformBitmap(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public e a(@NonNull e options) {
        return applyOptions(options);
    }

    @Override
    @NonNull
    @CheckResult
    public e a(@NonNull com.a.a.i_2 priority) {
        return priority(priority);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions alpha(@FloatRange(from = 0.0D, to = 1.0D) float value) {
        // Every cast in these named methods assumes the super call returns an ImageRequestOptions.
        // Any other runtime type fails with ClassCastException.
        return (ImageRequestOptions) super.a(value);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions applyOptions(@NonNull e options) {
        return (ImageRequestOptions) super.a(options);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions cloneWithoutAnimation() {
        return (ImageRequestOptions) super.b();
    }

    @NonNull
    public final ImageRequestOptions cloneWithoutTransform() {
        return (ImageRequestOptions) super.d();
    }

    @NonNull
    public final ImageRequestOptions cloneWithoutTransitions() {
        return (ImageRequestOptions) super.c();
    }

    @CheckResult
    public final ImageRequestOptions copyOptions() {
        return (ImageRequestOptions) super.a();
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions diskCacheStrategy(@NonNull com.a.a.c.b.i strategy) {
        return (ImageRequestOptions) super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions downsample(@NonNull i strategy) {
        return (ImageRequestOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions onlyRetrieveFromCache(boolean enabled) {
        return (ImageRequestOptions) super.b(enabled);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions override(int width, int height) {
        return (ImageRequestOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions priority(@NonNull com.a.a.i_2 priority) {
        return (ImageRequestOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions resourceType(@NonNull Class<?> resourceClass) {
        return (ImageRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final <T> ImageRequestOptions setOption(@NonNull com.a.a.c.i<T> option, @NonNull T value) {
        return (ImageRequestOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions skipCache(boolean skip) {
        return (ImageRequestOptions) super.a(skip);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions transform(@NonNull h key) {
        return (ImageRequestOptions) super.b(key);
    }

    @CheckResult
    @NonNull
    public final ImageRequestOptions transformBitmap(@NonNull com.a.a.c.m<Bitmap> transformation) {
        return (ImageRequestOptions) super.a(transformation);
    }
}
