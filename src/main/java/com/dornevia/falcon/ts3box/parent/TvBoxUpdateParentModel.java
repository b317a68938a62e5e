package com.dornevia.falcon.ts3box.parent;

import androidx.fragment.app.DialogFragment;

import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.service.ts3box.scanner.Ts3BoxScanType;
import com.dornevia.falcon.ts3box.UpdateStatusListener;

/**
 * What the pages of the TV box update screen ask of the screen that hosts them.
 */
public interface TvBoxUpdateParentModel extends ScreenView {
    /**
     * Streaming id of the TV box being updated.
     */
    byte[] getBoxId();

    void startScan(Ts3BoxScanType scanType);

    void stopScan();

    void setUpdateStatusListener(UpdateStatusListener listener);

    void showDialog(DialogFragment dialog);

    void showPressButtonScreen();
}
