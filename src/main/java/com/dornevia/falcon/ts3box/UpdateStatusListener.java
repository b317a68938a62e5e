package com.dornevia.falcon.ts3box;

import com.dornevia.falcon.service.ts3box.UpdateErrorType;

/**
 * Progress and outcome of a TV box firmware update, as the update screen shows them.
 */
public interface UpdateStatusListener {
    void onUpdateProgressChange(float value);

    void onUpdateSuccessful();

    void onUpdateError(UpdateErrorType updateError);

    void onDeviceInstallComplete(boolean isSuccess);

    void onDeviceDisconnect();
}
