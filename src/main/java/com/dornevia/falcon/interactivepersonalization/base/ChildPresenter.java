/*
 * Presenter that also keeps a reference to a parent presenter, which can be replaced after
 * construction through the setter.
 */
package com.dornevia.falcon.interactivepersonalization.base;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class ChildPresenter<P, V extends BaseView> extends BasePresenter<V> {
    private P parentPresenter;

    public final P getParentPresenter() {
        return this.parentPresenter;
    }

    public final void setParentPresenter(P parentPresenter) {
        this.parentPresenter = parentPresenter;
    }

    public ChildPresenter(P parentPresenter) {
        super();
        this.parentPresenter = parentPresenter;
    }

    // Falls back to a null parent presenter when bit 0 of the mask is set.
    public ChildPresenter(Object parentPresenter, int mask, DefaultConstructorMarker marker) {
        // Only bit 0 is read. Mask 1 yields a null parent and mask 2 keeps the object. The
        // unchecked cast to P is not checked at run time, so a wrong type fails only when the
        // parent is used.
        this((P) ((mask & 1) != 0 ? null : parentPresenter));
    }
}
