/*
 * Holds one tag's fixed key and display name plus three mutable flags that the adapter reads to
 * style, reorder and fade rows. The adapter and its handler share these objects, so a flag set
 * here shows on the next bind.
 */
package com.dornevia.falcon.interactivepersonalization.tagging;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Class to handle single selectable SSL tag
 */
public final class SslTag {
    /**
     * Identifies the tag across lists; moveDeselected matches tags by this value.
     */
    @NotNull
    private final String key;
    /**
     * Text shown in the row's name view.
     */
    @NotNull
    private final String sslName;
    /**
     * Both start false; the adapter moves a selected tag to the top and returns a deselected one
     * to its place.
     */
    private boolean selected;
    private boolean deselected;
    /**
     * Set true by the constructor; false disables the row so taps do nothing.
     */
    private boolean selectable;

    public SslTag(@NotNull String key, @NotNull String sslName) {
        super();
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(sslName, "sslName");
        this.key = key;
        this.sslName = sslName;
        this.selectable = true;
    }

    @NotNull
    public final String getKey() {
        return this.key;
    }

    @NotNull
    public final String getSslName() {
        return this.sslName;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean getSelected() {
        return this.selected;
    }

    public final void setDeselected(boolean deselected) {
        this.deselected = deselected;
    }

    public final boolean getDeselected() {
        return this.deselected;
    }

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public final boolean getSelectable() {
        return this.selectable;
    }
}
