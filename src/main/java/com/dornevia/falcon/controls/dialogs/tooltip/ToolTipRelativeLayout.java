package com.dornevia.falcon.controls.dialogs.tooltip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Subclass of RelativeLayout that can add ToolTipView's onto user's Views.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    /**
     * Only the most recently shown tooltip is kept here. An earlier one stays in the layout and
     * cannot be reached by hide().
     */
    private ToolTipView toolTipView;

    /**
     * Defaults to -1 until setMessageId is called. This class never reads it itself.
     */
    private int messageId = -1;

    /**
     * Instantiates a new relative layout.
     *
     * @param context    the context
     * @param attributes the attribute set
     * @param styleAttr  the style attribute
     */
    public ToolTipRelativeLayout(Context context, AttributeSet attributes, int styleAttr) {
        super(context, attributes, styleAttr);
    }

    /**
     * Instantiates a new relative layout.
     *
     * @param context the context
     * @param attrs   the attribute set
     */
    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new relative layout.
     *
     * @param context    the context
     * @param attributes the attribute set
     * @param styleAttr  the style attribute
     * @param styleRes   the style resource
     */
    public ToolTipRelativeLayout(Context context, AttributeSet attributes, int styleAttr, int styleRes) {
        super(context, attributes, styleAttr, styleRes);
    }

    /**
     * Instantiates a new relative layout.
     *
     * @param context the context
     */
    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    /**
     * This method causes a ToolTipView to be drawn on a particular View. You do
     * this from the ToolTipRelativeLayout in the layout in which you want to
     * display the ToolTipView.
     * <p>
     * View anchorView = findViewById(R.id.YOUR_ANCHOR);
     * ToolTipView myToolTipView = myToolTipRelativeLayout.show(new
     * ToolTipBuilder(anchorView).setTextResId(R.string.my_tool_tip_text));
     * </p>
     *
     * @param builder a fully constructed ToolTipBuilder
     * @return a ToolTipView that has been added to this layout
     */
    public ToolTipView show(ToolTipBuilder builder) {
        // The tooltip positions itself on its first pre-draw pass, so that only happens once this
        // layout is attached and drawn.
        toolTipView = new ToolTipView(getContext(), builder);
        addView(toolTipView);
        return toolTipView;
    }

    /**
     * Hides the most recently shown ToolTipView, if there is one. Otherwise does
     * nothing.
     */
    public void hide() {
        // Null until show() has been called at least once.
        if (toolTipView != null) {
            toolTipView.hide();
        }
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
