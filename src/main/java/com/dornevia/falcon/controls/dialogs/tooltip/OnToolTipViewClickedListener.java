package com.dornevia.falcon.controls.dialogs.tooltip;

/**
 * Listener interface to register to be notified of callback events for a ToolTipView
 */
public interface OnToolTipViewClickedListener {

    /**
     * Called when a clickable ToolTipView has been clicked
     *
     * @param toolTipView the ToolTipView which was clicked
     */
    void onToolTipViewClicked(ToolTipView toolTipView);
}
