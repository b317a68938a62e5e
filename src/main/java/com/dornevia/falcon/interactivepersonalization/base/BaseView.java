/*
 * View contract whose default navigation and demo-mode methods forward to static Defaults helpers
 * with empty bodies. Implementers therefore override only the calls they handle.
 */
package com.dornevia.falcon.interactivepersonalization.base;

import com.dornevia.falcon.feature.Screen;

public interface BaseView {

    default void prepareDemoMode(boolean enabled) {
        Defaults.prepareDemoMode(this, enabled);
    }

    default void navigateTo(Screen screen) {
        Defaults.navigateTo(this, screen);
    }

    public static final class Defaults {
        public static void navigateTo(BaseView view, Screen screen) {
        }

        public static void prepareDemoMode(BaseView view, boolean enabled) {
        }
    }
}
