/*
 * Concrete binding that copies a NavDrawerItem's title and icon resource ids into the root
 * NavDrawerItemLayout. It registers no observables, so the view refreshes only after
 * setNavDrawerItem or invalidateAll sets a dirty bit and executeBindings runs.
 */
package com.dornevia.falcon.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevia.widexui.navdrawer.NavDrawerItem;
import com.dornevia.widexui.navdrawer.NavDrawerItemLayout;

public class NavDrawerItemWrapperBindingImpl extends NavDrawerItemWrapperBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts logoStatic = null;
    @Nullable
    private static final SparseIntArray viewIdMap = null;
    /**
     * The root view itself, cast from slot 0; it is the only view this binding updates.
     */
    @NonNull
    private final NavDrawerItemLayout mboundView0;
    // 0x1: navDrawerItem, 0x2: invalidate all
    private long dirtyFlags = -1L;

    public NavDrawerItemWrapperBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A single slot holds the root; with no id map, no other views are collected.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, logoStatic, viewIdMap));
    }

    private NavDrawerItemWrapperBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // With zero local fields nothing here is observed, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
        );

        setRootTag(root);

        this.mboundView0 = (NavDrawerItemLayout) bindings[0];
        this.mboundView0.setTag(null);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            // Variable id 1 is the only one this binding takes; other ids return false.
            setNavDrawerItem((NavDrawerItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setNavDrawerItem(@Nullable NavDrawerItem navDrawerItem) {
        this.navDrawerItem = navDrawerItem;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }

        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        com.dornevia.widexui.navdrawer.NavDrawerItem navDrawerItem = this.navDrawerItem;
        // Both ids stay 0 when the item is null, and 0 is then passed to the layout's setters.
        int titleRes = 0;
        int iconRes = 0;

        // Mask 0x3 means either a new item (0x1) or a full invalidate (0x2) triggers the copy; for
        // example, setNavDrawerItem alone leaves the flags at 0x1, which passes.
        if ((dirtyFlags & 0x3L) != 0) {

            if (navDrawerItem != null) {
                // read navDrawerItem.titleRes
                titleRes = navDrawerItem.titleRes;
                // read navDrawerItem.iconRes
                iconRes = navDrawerItem.iconRes;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView0.setNavDrawerItemIcon(iconRes);
            this.mboundView0.setNavDrawerItemText(titleRes);
        }
    }
}
