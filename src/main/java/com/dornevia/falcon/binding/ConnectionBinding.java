/*
 * Declares the binding contract for the connection screen layout. It holds public final references
 * to the layout's views and one bindable ConnectionViewModel. The concrete subclass finds the
 * views, passes them into the constructor in a fixed order, and implements setConnection. That
 * implementation pushes the model's status text into statusText and routes clicks on the option
 * rows to the model. Callers read the view fields directly, and the fields cannot be reassigned
 * because they are final.
 */
package com.dornevia.falcon.binding;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevia.falcon.connection.ConnectionViewModel;
import com.dornevia.widexui.navdrawer.TintImageView;

public abstract class ConnectionBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout activateLayout;
    @NonNull
    public final View dimView;
    @NonNull
    public final ImageView iconConnectionGuide;
    @NonNull
    public final ImageView iconEnter;
    @NonNull
    public final ImageView iconLocation;
    @NonNull
    public final RelativeLayout layoutConnectionGuide;
    @NonNull
    public final RelativeLayout layoutEnterDemoMode;
    @NonNull
    public final RelativeLayout layoutFindMyHas;
    @NonNull
    public final LinearLayout layoutMoreMenu;
    @NonNull
    public final LinearLayout moreOptionsLayout;
    @NonNull
    public final TintImageView moreOptionsIcon;
    @NonNull
    public final TextView moreOptionsText;
    @NonNull
    public final View placeholderOne;
    @NonNull
    public final View placeholderTwo;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView tvConnectionGuide;
    @NonNull
    public final TextView tvEnterDemoMode;
    @NonNull
    public final TextView tvFindMyHas;
    @NonNull
    public final TextureView videoSurface;
    @NonNull
    public final ImageView dorneviaLogo;
    @Bindable
    protected ConnectionViewModel connection;

    /**
     * Takes the views the subclass has already resolved and only stores them. The argument order
     * must match the subclass's call exactly, because neighbouring parameters share types and a
     * swap would still compile. The layoutEnterDemo argument is stored in layoutEnterDemoMode.
     */
    protected ConnectionBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                RelativeLayout activateLayout, View dimView, ImageView iconConnectionGuide, ImageView iconEnter,
                                ImageView iconLocation, RelativeLayout layoutConnectionGuide,
                                RelativeLayout layoutEnterDemo, RelativeLayout layoutFindMyHas, LinearLayout layoutMoreMenu,
                                LinearLayout moreOptionsLayout, TintImageView moreOptionsIcon, TextView moreOptionsText,
                                View placeholderOne, View placeholderTwo, TextView statusText, TextView tvConnectionGuide,
                                TextView tvEnterDemoMode, TextView tvFindMyHas, TextureView videoSurface,
                                ImageView dorneviaLogo) {
        // The base class receives the local field count, which is the number of observable slots
        // the subclass may register for change callbacks.
        super(_bindingComponent, _root, _localFieldCount);
        this.activateLayout = activateLayout;
        this.dimView = dimView;
        this.iconConnectionGuide = iconConnectionGuide;
        this.iconEnter = iconEnter;
        this.iconLocation = iconLocation;
        this.layoutConnectionGuide = layoutConnectionGuide;
        this.layoutEnterDemoMode = layoutEnterDemo;
        this.layoutFindMyHas = layoutFindMyHas;
        this.layoutMoreMenu = layoutMoreMenu;
        this.moreOptionsLayout = moreOptionsLayout;
        this.moreOptionsIcon = moreOptionsIcon;
        this.moreOptionsText = moreOptionsText;
        this.placeholderOne = placeholderOne;
        this.placeholderTwo = placeholderTwo;
        this.statusText = statusText;
        this.tvConnectionGuide = tvConnectionGuide;
        this.tvEnterDemoMode = tvEnterDemoMode;
        this.tvFindMyHas = tvFindMyHas;
        this.videoSurface = videoSurface;
        this.dorneviaLogo = dorneviaLogo;
    }

    /**
     * Implementations store the model, flag it dirty and schedule a rebind; null is allowed, and
     * the next bind then passes null text to statusText.
     */
    public abstract void setConnection(@Nullable ConnectionViewModel connection);
}
