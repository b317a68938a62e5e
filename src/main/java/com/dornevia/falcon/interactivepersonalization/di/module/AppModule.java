/*
 * Supplies a Context for dependency injection, taken from the DorneviaApp instance.
 */
package com.dornevia.falcon.interactivepersonalization.di.module;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.dornevia.falcon.DorneviaApp;

public final class AppModule {

    /**
     * Returns the app's application context rather than the app object itself; the Kotlin checks
     * throw if the app or its context is null.
     */
    public final Context provideContext(DorneviaApp app) {
        Intrinsics.checkParameterIsNotNull(app, "app");
        Context applicationContext = app.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "app.applicationContext");
        return applicationContext;
    }
}
