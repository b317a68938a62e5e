/*
 * An image view that colors its drawable with one of two tints: a regular one, and a selected one
 * used while the view is pressed or focused. init takes the tints from resource defaults, the
 * android tint attribute and the view's styleable attributes, then calls refreshTint to apply a
 * SRC_IN color filter. drawableStateChanged and both setters call refreshTint again, so the filter
 * follows state changes and new colors.
 */
package com.dornevia.widexui.navdrawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dornevia.android.util.DrawableStates;
import com.dornevia.widexui.R;

public class TintImageView extends AppCompatImageView {
    public static final String TAG = "TintImageView";

    /**
     * If the drawable state holds any one of these states, the selected tint is used.
     */
    private static final int[] STATE_ATTRS = {
            android.R.attr.state_pressed,
            android.R.attr.state_focused,
    };
    private int iconTint;
    private int iconSelectedTint;

    public TintImageView(final Context context) {
        super(context);
        init(context, null);
    }

    public TintImageView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TintImageView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable final AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TintImageView,
                0, 0);

        final int defaultIconTint = getResources().getColor(R.color.nav_drawer_item_icon_background);
        final int defaultIconSelectedTint = getResources().getColor(R.color.nav_drawer_item_icon_background_selected);
        // Falls back to the default when no attributes are given, as with the one-argument
        // constructor; a tintRegular value read below overrides this result.
        iconTint = attrs != null
                ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "tint", defaultIconTint)
                : defaultIconTint;

        // Recycling in finally releases the TypedArray even if a read throws.
        try {
            iconSelectedTint = a.getInt(R.styleable.TintImageView_tintSelected, defaultIconSelectedTint);
            iconTint = a.getInt(R.styleable.TintImageView_tintRegular, iconTint);
        } finally {
            a.recycle();
        }

        refreshTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        refreshTint();
    }

    public int getIconTint() {
        return iconTint;
    }

    /**
     * Returns this so calls can be chained, and the new color shows at once.
     */
    public TintImageView setIconTint(final int color) {
        iconTint = color;
        refreshTint();

        return this;
    }

    public int getIconSelectedTint() {
        return iconSelectedTint;
    }

    public TintImageView setIconSelectedTint(final int color) {
        iconSelectedTint = color;
        refreshTint();

        return this;
    }

    /** Uses the selected tint while the view is pressed or focused, the regular tint otherwise. */
    private void refreshTint() {
        int tint = iconTint;
        final int[] state = getDrawableState();
        for (final int stateAttr : STATE_ATTRS) {
            if (DrawableStates.contains(state, stateAttr)) {
                tint = iconSelectedTint;
            }
        }

        // SRC_IN keeps the drawable's alpha and replaces its colors with the tint, so the icon's
        // shape is drawn in one color.
        setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
    }
}
