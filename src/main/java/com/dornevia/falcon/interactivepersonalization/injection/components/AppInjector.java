package com.dornevia.falcon.interactivepersonalization.injection.components;

import com.dornevia.falcon.DorneviaApp;

import dagger.android.AndroidInjector;

/**
 * The application-level injector: it hands the dispatching injector to DorneviaApp.
 */
public interface AppInjector extends AndroidInjector<DorneviaApp> {

    abstract class Builder extends AndroidInjector.Builder<DorneviaApp> {

        /**
         * Seeds the app and builds the graph.
         */
        public final AppInjector injectApp(DorneviaApp app) {
            return (AppInjector) create(app);
        }
    }
}
