package com.dornevia.widexui.help;

import android.content.Context;
import android.view.View;

import androidx.annotation.StringRes;

/**
 * One page of the help overlay: a title and a text explaining the anchor view, which is
 * highlighted on the page. Titles and texts are given as strings or as string resources.
 */
public class HelpItem {
    private final String title;
    private final String text;
    @StringRes
    private final int titleRes;
    @StringRes
    private final int textRes;
    private final View anchor;
    // The text is placed below the anchor (anchors at the top of the screen), otherwise above it.
    private final boolean below;
    // The highlight ring around the anchor, as a multiple of the anchor's size.
    private final int highlightScale;
    private boolean highlighted = true;
    private boolean dismissable = true;

    private HelpItem(String title, String text, int titleRes, int textRes, View anchor, boolean below, int highlightScale) {
        this.title = title;
        this.text = text;
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.anchor = anchor;
        this.below = below;
        this.highlightScale = highlightScale;
    }

    public HelpItem(String title, String text, View anchor) {
        this(title, text, anchor, false);
    }

    public HelpItem(String title, String text, View anchor, boolean below) {
        this(title, text, 0, 0, anchor, below, 1);
    }

    public HelpItem(@StringRes int titleRes, @StringRes int textRes, View anchor) {
        this(titleRes, textRes, anchor, false);
    }

    public HelpItem(@StringRes int titleRes, @StringRes int textRes, View anchor, boolean below) {
        this(null, null, titleRes, textRes, anchor, below, 1);
    }

    public HelpItem(@StringRes int titleRes, @StringRes int textRes, View anchor, int highlightScale) {
        this(null, null, titleRes, textRes, anchor, false, highlightScale);
    }

    public String getTitle(Context context) {
        return title != null ? title : context.getString(titleRes);
    }

    public String getText(Context context) {
        return text != null ? text : context.getString(textRes);
    }

    public View getAnchor() {
        return anchor;
    }

    public boolean isBelow() {
        return below;
    }

    public int getHighlightScale() {
        return highlightScale;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }
}
