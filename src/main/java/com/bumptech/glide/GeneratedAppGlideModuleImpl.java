/*
 * Passes Glide's generated-module hooks to a single DorneviaGlideModule built in the constructor:
 * options, component registration and the manifest-parsing choice each go straight to it. No
 * module class is excluded, and the factory handed to Glide makes every request manager an
 * ImageRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.dornevia.falcon.DorneviaGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates from DorneviaGlideModule: Glide loads this class by
 * name, and its factory makes Glide.with(...) return ImageRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final DorneviaGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl() {
        appGlideModule = new DorneviaGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so Glide skips no module class.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // A new factory on each call; the factory keeps no state, so separate instances behave
        // alike.
        return new GeneratedRequestManagerFactory();
    }
}
