/*
 * Holds two lookup tables that turn an enum constant's ordinal into a small case number, so code
 * can branch on an UpdateBoxVm.BackgroundStage or CircleProgressUpdaterBar.ProgressStage value
 * with an int switch. Both tables are filled once in the static initializer, and any constant not
 * set keeps 0.
 */
package com.dornevia.falcon.ts3box.updateprogress;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13})
public final class UpdateProgressSwitchMaps {
    // Indexed by BackgroundStage ordinal: INSTALLING_FAILED gives 1, INSTALLING_DONE 2,
    // INSTALLING_DONE_WRONG_FW 3, every other stage 0.
    public static final int[] $SwitchMap$com$dornevia$falcon$ts3box$updateprogress$UpdateProgress$InstallState = new int[UpdateBoxVm.BackgroundStage.values().length];
    public static final int[] $SwitchMap$com$dornevia$falcon$ts3box$updateprogress$CircleProgressUpdaterBar$Mode;

    static {
        $SwitchMap$com$dornevia$falcon$ts3box$updateprogress$UpdateProgress$InstallState[UpdateBoxVm.BackgroundStage.INSTALLING_FAILED.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$ts3box$updateprogress$UpdateProgress$InstallState[UpdateBoxVm.BackgroundStage.INSTALLING_DONE.ordinal()] = 2;
        $SwitchMap$com$dornevia$falcon$ts3box$updateprogress$UpdateProgress$InstallState[UpdateBoxVm.BackgroundStage.INSTALLING_DONE_WRONG_FW.ordinal()] = 3;
        // Indexed by ProgressStage ordinal: UPDATING gives 1, INSTALLING 2, any other stage 0.
        $SwitchMap$com$dornevia$falcon$ts3box$updateprogress$CircleProgressUpdaterBar$Mode = new int[CircleProgressUpdaterBar.ProgressStage.values().length];
        $SwitchMap$com$dornevia$falcon$ts3box$updateprogress$CircleProgressUpdaterBar$Mode[CircleProgressUpdaterBar.ProgressStage.UPDATING.ordinal()] = 1;
        $SwitchMap$com$dornevia$falcon$ts3box$updateprogress$CircleProgressUpdaterBar$Mode[CircleProgressUpdaterBar.ProgressStage.INSTALLING.ordinal()] = 2;
    }
}
