/*
 * Registers the app's Glide module; its empty body keeps Glide's defaults.
 */
package com.dornevia.falcon;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class DorneviaGlideModule extends AppGlideModule {
}
