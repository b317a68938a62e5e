/*
 * The screen contract the primer presenter needs beyond ScreenView: showing a dialog and closing
 * after acceptance.
 */
package com.dornevia.falcon.locationprimer;

import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.controls.dialogs.HelpDialogFragment;

interface LocationPrimerView extends ScreenView {

    void showDialog(final HelpDialogFragment dialogFragment);

    void acceptAndClose();
}
