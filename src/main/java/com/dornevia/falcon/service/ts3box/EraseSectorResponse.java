package com.dornevia.falcon.service.ts3box;

/**
 * Listener for TV box changes: the update check and the progress of an update.
 */
public interface EraseSectorResponse {

    void onUpdateCheck(boolean updateMandatory);

    void onUpdateProgressChange(float value);

    void onUpdateSuccessful();

    void onUpdateError(UpdateErrorType updateError);

    void onDeviceInstallComplete(boolean isSuccess);

    void onDeviceDisconnect();
}
