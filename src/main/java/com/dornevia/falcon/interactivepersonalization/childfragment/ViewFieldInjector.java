/*
 * Assigns the given presenter directly to the child fragment's presenter field.
 */
package com.dornevia.falcon.interactivepersonalization.childfragment;

public final class ViewFieldInjector {
    public static void injectFields(IpChildFragment view, IpChildContract.IpChildPresenter presenter)
    {
        view.presenter = presenter;
    }

}
