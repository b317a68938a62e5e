/*
 * Tests whether a program's VC mode, or a raw mode number, equals 3 or 4; the DeviceProgram
 * overloads pass getProgVcMode to the int versions.
 */
package com.dornevia.falcon.service.hearigaids.ble;

import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

public class ModeChecks {

    public static boolean isModeThree(DeviceProgram devProg) {
        return isModeThree(devProg.getProgVcMode());
    }

    public static boolean isModeFour(DeviceProgram devProg) {
        return isModeFour(devProg.getProgVcMode());
    }

    public static boolean isModeThree(int mode) {
        return mode == 3;
    }

    public static boolean isModeFour(int mode) {
        return mode == 4;
    }

}
