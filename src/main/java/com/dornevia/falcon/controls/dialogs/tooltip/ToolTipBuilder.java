package com.dornevia.falcon.controls.dialogs.tooltip;

import android.view.View;

import androidx.annotation.StringRes;

/**
 * To be used in conjunction with a ToolTipRelativeLayout. Describes a
 * ToolTipView using the builder pattern.
 * <p>
 * new ToolTipBuilder(anchorView).setTextResId(R.string.my_tool_tip_text);
 * </p>
 */
public class ToolTipBuilder {
    private View anchorView;

    private CharSequence text;
    @StringRes
    private int textResId;
    private boolean clickable;
    private boolean pointUp;

    /**
     * Create a new builder for a ToolTipView.
     *
     * @param anchor the View the ToolTipView is anchored to
     */
    public ToolTipBuilder(View anchor) {
        // Defaults are no text, a tooltip above the anchor with the downward pointer, and not
        // clickable.
        anchorView = anchor;
        text = null;
        textResId = 0;
        pointUp = false;
        clickable = false;
    }

    /**
     * Set the resource ID to use as text for the ToolTipView.
     * Clears any previously set text.
     *
     * @param resId the resource ID to use as the text
     * @return this ToolTipBuilder
     */
    public ToolTipBuilder setTextResId(@StringRes int resId) {
        // A zero ID means no text, and ToolTipView then leaves the inflated text as it is.
        this.textResId = resId;
        this.text = null;
        return this;
    }

    /**
     * Places the tooltip below the anchor with the upward pointer. Without this call it sits above
     * the anchor with the downward pointer. Once set, it cannot be unset.
     */
    public ToolTipBuilder setPointUp() {
        this.pointUp = true;
        return this;
    }

    /**
     * Lets a tap hide the tooltip and reach its click listener. Without this call taps do nothing.
     */
    public ToolTipBuilder setClickable() {
        this.clickable = true;
        return this;
    }

    /**
     * Get the text for the ToolTipView to be created.
     *
     * @return the text for the ToolTipView to be created
     */
    public CharSequence getText() {
        // ToolTipView uses this over the resource ID whenever it is non-null.
        return text;
    }

    /**
     * Get the resource ID of the text for the ToolTipView to be created.
     *
     * @return the resource ID of the text for the ToolTipView to be created
     */
    public int getTextResId() {
        return textResId;
    }

    /**
     * Get the anchor View of the ToolTipView.
     *
     * @return the anchor View
     */
    public View getAnchorView() {
        return anchorView;
    }

    /**
     * Whether or not the ToolTipView has been set to clickable.
     *
     * @return clickable
     */
    public boolean isClickable() {
        return clickable;
    }

    /**
     * Whether or not the up pointer has been set to show.
     *
     * @return up pointer
     */
    public boolean isPointUp() {
        return pointUp;
    }
}
