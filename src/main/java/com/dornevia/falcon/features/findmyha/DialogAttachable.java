package com.dornevia.falcon.features.findmyha;

import com.dornevia.falcon.controls.dialogs.HelpDialogFragment;

/**
 * Interface responsible for attaching dialog to main implementation of {@link com.dornevia.falcon.ScreenView}.
 */
public interface DialogAttachable {
    /**
     * Passes the dialog to the screen that displays it.
     */
    void attachDialog(HelpDialogFragment dialog);
}
