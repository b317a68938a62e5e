/*
 * Finds the progVcMode for a program, taking it from a custom program's base program when that
 * base can be located.
 */
package com.dornevia.falcon.service.hearigaids.state.store;

import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

public class ProgramResolver {


    public static int resolveProgram(final DeviceProgram program, final HearingAidDevice device) {
        // Locate "based on" program
        if(program.isCustomProgram()) {
            // A program from createProgram is used first, then the device program with the base
            // key; if neither is found, the program's own value is returned.
            final DeviceProgram basedOnProgram = DeviceProgram.createProgram(program.getBasedOnProgramKey());
            if(basedOnProgram != null) {
                return basedOnProgram.getProgVcMode();
            } else {
                for (final DeviceProgram devicesProgram : device.getPrograms()) {
                    if (devicesProgram.getProgramKey() == program.getBasedOnProgramKey()) {
                        return devicesProgram.getProgVcMode();
                    }
                }
            }
        }
        return program.getProgVcMode();
    }

}
