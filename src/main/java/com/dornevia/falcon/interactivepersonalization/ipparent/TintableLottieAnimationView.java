/*
 * Extends a Lottie animation view so that it reads an optional tint ColorStateList from XML
 * attributes and recolors the whole animation to match the view's drawable state. The constructor
 * loads the tint and applies it once. drawableStateChanged applies it again whenever a state such
 * as pressed or disabled changes, and each time it sets a new color filter for all layers through
 * a wildcard key path.
 */
package com.dornevia.falcon.interactivepersonalization.ipparent;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.dornevia.dua.R;

public final class TintableLottieAnimationView extends LottieAnimationView {
    private ColorStateList tintColorList;

    // Applies the tint color for the current drawable state to every layer of the animation.
    private final void applyTint() {
        ColorStateList colors = this.tintColorList;
        if (colors != null) {
            // Picks the color for the current state, with 0 as the fallback when no state in the
            // list matches.
            SimpleColorFilter filter = new SimpleColorFilter(colors.getColorForState(getDrawableState(), 0));
            // The ** key path matches every layer, so one callback tints the entire composition.
            KeyPath path = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(filter);
            addValueCallback(path, LottieProperty.COLOR_FILTER, callback);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyTint();
    }

    public TintableLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TintableLottieAnimationView, 0, 0);
        try {
            // Index 0 is the first attribute of the styleable; if that attribute is missing, the
            // tint stays null and applyTint does nothing.
            tintColorList = array.getColorStateList(0);
        } finally {
            // Recycling in finally releases the TypedArray even if reading the color throws.
            array.recycle();
        }
        // Applies the tint at once, so it shows before any drawable state change happens.
        applyTint();
    }

    public TintableLottieAnimationView(Context context) {
        this(context, null, 0);
    }

    public TintableLottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
