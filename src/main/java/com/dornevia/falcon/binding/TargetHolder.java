/*
 * Abstract LifecycleListener that holds one final ScreenView target fixed at construction;
 * subclasses implement onShow and onHide.
 */
package com.dornevia.falcon.binding;

import com.dornevia.falcon.ScreenView;

public abstract class TargetHolder<T extends ScreenView> implements LifecycleListener {
    private final T target;

    public TargetHolder(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }
}
