package com.dornevia.falcon.service.hearigaids.action;

import android.os.Bundle;

/**
 * Implemented by every action. It provides its data as a Bundle and the name of the action.
 */

public interface Action {
    Bundle toBundle();

    /**
     * Not unique: ProgramAction and ProgramListAction both return ActionProgramChanged.
     */
    String getActionName();
}
