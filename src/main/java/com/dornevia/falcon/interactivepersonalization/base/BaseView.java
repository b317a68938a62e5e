package com.dornevia.falcon.interactivepersonalization.base;

import com.dornevia.falcon.feature.Screen;

public interface BaseView {

    void prepareDemoMode(boolean enabled);

    void navigateTo(Screen screen);

    /**
     * No-op bodies that implementations may delegate to when they need neither behaviour.
     */
    public static final class Defaults {
        public static void navigateTo(BaseView view, Screen screen) {
        }

        public static void prepareDemoMode(BaseView view, boolean enabled) {
        }
    }
}
