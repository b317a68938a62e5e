/*
 * Static helpers that derive small bit-flag integers from program settings and status codes and
 * test single bits in them.
 */
package com.dornevia.falcon.service.hearigaids.ble;

import android.annotation.SuppressLint;

import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ProgramFamily;

public class GattFlags {
    /**
     * Later checks override earlier ones: Standard gives 4, MT or special mic on gives 1, Zen
     * gives 2 with the mic off and 1 otherwise, anything else 0; e.g. a Standard program with the
     * special mic on returns 1.
     */
    public static int getGattFlags(DeviceProgram devProg) {
        ProgramFamily gattFlags = devProg.getProgramType();
        int type = gattFlags == ProgramFamily.Standard ? 4 : 0;
        type = gattFlags == ProgramFamily.MT || devProg.isSpecialMicOn() ? 1 : type;
        if (gattFlags == ProgramFamily.Zen) {
            type = !devProg.isMicOn() ? 2 : 1;
        }

        return type;
    }

    @SuppressLint("SwitchIntDef")
    public static int mapStatus(int status) {
        switch (status) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 4;
        }
        return 0;
    }

    public static boolean hasFlagOne(int flags) {
        return (flags & 1) != 0;
    }

    public static boolean hasFlagTwo(int flags) {
        return (flags & 2) != 0;
    }

    public static boolean hasFlagFour(int flags) {
        return (flags & 4) != 0;
    }
}
