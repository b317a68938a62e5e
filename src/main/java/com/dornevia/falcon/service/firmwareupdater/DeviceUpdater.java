/*
 * Decides, for one hearing aid, whether its firmware is behind or ahead of the phases the app maps
 * for its side, using a single UpdateCheck instance reachable from the interface. Updaters expose
 * their device along with the update and receiver-registration steps, and implementations wire
 * those steps to these checks.
 */
package com.dornevia.falcon.service.firmwareupdater;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;

import java.util.Arrays;

public interface DeviceUpdater {
    void updateFirmware();
    void updateAsRequired();
    void registerRfUpdateReceiver(Context context);
    void unregisterRfUpdateReceiver(Context context);
    HearingAidDevice getHaDevice();



    /**
     * Interface fields are implicitly static and final, so every caller shares the one UpdateCheck
     * instance through this constant.
     */
    UpdateCheck companion = UpdateCheck.INSTANCE;

    final class UpdateCheck{
        public final static UpdateCheck INSTANCE = new UpdateCheck();
        /**
         * The private constructor leaves INSTANCE as the only instance.
         */
        private UpdateCheck(){}

        // compareVersion gives 1 when the device firmware is newer than the app's and 2 when it
        // is older.
        public boolean isAppUpdateRequired(HearingAidDevice haDevice) {
            return isUpdateRequired(haDevice, 1);
        }
        public boolean isDeviceUpdateRequired(HearingAidDevice haDevice) {
            return isUpdateRequired(haDevice, 2);
        }

        /**
         * Compares the main firmware with the phase mapped for the aid's side under "mmfw" and,
         * only when canUpdateCoolflux holds, also compares the patch firmware with the "cf" phase;
         * a match with state on either one is enough. For example, with state 2, a main result of
         * 0 and a patch result of 2 give true. A null version counts as no match, and a null
         * device gives false.
         */
        private boolean isUpdateRequired(HearingAidDevice haDevice, int state) {
            boolean needsUpdate = false;
            if (haDevice != null) {
                FirmwareVersion mmfwVersion = FirmwarePhaseManager.getMappedPhaseByType(haDevice.getSide(), "mmfw");
                Integer mmfwCompareResult = (haDevice.getFirmwareVersion() == null) ? null : haDevice.getFirmwareVersion().compareVersion(mmfwVersion);
                boolean mmfwUpdateState = (mmfwCompareResult != null) && (mmfwCompareResult == state);

                if (canUpdateCoolflux(haDevice)) {
                    FirmwareVersion cfVersion = FirmwarePhaseManager.getMappedPhaseByType(haDevice.getSide(), "cf");
                    Integer cfCompareResult = (haDevice.getPatchFirmware() == null) ? null : haDevice.getPatchFirmware().compareVersion(cfVersion);
                    needsUpdate = mmfwUpdateState || ((cfCompareResult != null) && (cfCompareResult == state));
                }
                else {
                    needsUpdate = mmfwUpdateState;
                }
            }
            return needsUpdate;
        }


        /**
         * Checks whether comparing the device firmware against the MMFW security phase yields 0 or 1.
         *
         * @param haDevice the device whose firmware is checked
         */
        @VisibleForTesting
        public boolean canUpdateCoolflux(HearingAidDevice haDevice) {
            final FirmwareVersion firmwareVersion = haDevice.getFirmwareVersion();
            Integer compareResult = (firmwareVersion == null) ? null : firmwareVersion.compareVersion(FirmwarePhaseManager.MMFW_SECURITY_PHASE);
            // A null comparison result is not in the list, so a device with no firmware version
            // gives false.
            return Arrays.asList(0, 1).contains(compareResult);
        }
    }
}
