/*
 * Assigns the given presenter directly to the intro fragment's presenter field.
 */
package com.dornevia.falcon.interactivepersonalization.intro;

public final class IpIntroPresenterInjector {
    public static void injectFields(IpIntroFragment fragment, IpIntroPresenter presenter) {
        fragment.presenter = presenter;
    }

}
