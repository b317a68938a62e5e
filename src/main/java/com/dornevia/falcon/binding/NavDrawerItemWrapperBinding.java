/*
 * Declares the binding for the nav_drawer_item_wrapper layout, which holds one bindable
 * NavDrawerItem and offers static inflate helpers. The concrete subclass implements
 * setNavDrawerItem and pushes the item's resource ids into the root view.
 */
package com.dornevia.falcon.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevia.dua.R;
import com.dornevia.widexui.navdrawer.NavDrawerItem;

public abstract class NavDrawerItemWrapperBinding extends ViewDataBinding {
    @Bindable
    protected NavDrawerItem navDrawerItem;

    protected NavDrawerItemWrapperBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @NonNull
    public static NavDrawerItemWrapperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with the library's default component, so both
        // overloads inflate through DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NavDrawerItemWrapperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // DataBindingUtil inflates the layout and returns its generated binding, typed by this
        // method's return type; attachToRoot decides whether the new view is added to root.
        return DataBindingUtil.inflate(inflater, R.layout.nav_drawer_item_wrapper, root, attachToRoot, component);
    }

    public abstract void setNavDrawerItem(@Nullable NavDrawerItem navDrawerItem);
}
