/*
 * Suits Ts3BoxDeviceService.subscribeForTs3BoxChanges, which takes an EraseSectorResponse: an
 * anonymous subclass overrides only the events it handles.
 */
package com.dornevia.falcon.service.ts3box;

/**
 * Listener that ignores every event; subclasses override the ones they need.
 */
public abstract class TvBoxUpdateListenerBase implements EraseSectorResponse {

    /**
     * updateMandatory is true when the box's firmware is older than the bundled version.
     */
    @Override
    public void onUpdateCheck(boolean updateMandatory) {
    }

    @Override
    public void onUpdateProgressChange(float value) {
    }

    @Override
    public void onUpdateSuccessful() {
    }

    @Override
    public void onUpdateError(UpdateErrorType updateError) {
    }

    @Override
    public void onDeviceInstallComplete(boolean isSuccess) {
    }

    @Override
    public void onDeviceDisconnect() {
    }
}
