/*
 * Abstract binding for the splash layout that exposes its title text, logo image and container
 * frame, plus one bindable ConnectingPresenter set through setModel.
 */
package com.dornevia.falcon.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevia.falcon.connection.device.ConnectingPresenter;

public abstract class SplashBinding extends ViewDataBinding {
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final TextView titleText;

    /**
     * Only setModel in the subclass writes this field.
     */
    @Bindable
    protected ConnectingPresenter model;

    /**
     * Arguments arrive as titleText, iconImage, container, which differs from the field
     * declaration order; the subclass must pass them in this order.
     */
    protected SplashBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                            TextView titleText,
                            ImageView iconImage, FrameLayout container) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.container = container;
    }

    public abstract void setModel(@Nullable ConnectingPresenter model);
}
