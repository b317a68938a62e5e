package com.dornevia.falcon.service.hearigaids.action;

import android.os.Bundle;

import com.dornevia.falcon.service.hearigaids.HearingAidProgram;

import java.util.ArrayList;

/**
 * This is the Action for updated Program lists.
 */

public class ProgramListAction extends StateAction implements Action {

    private ArrayList<HearingAidProgram> programList;

    /**
     * Carries only the list and getState() stays null. It shares ProgramAction's action name but
     * has none of its other keys.
     */
    public ProgramListAction(ArrayList<HearingAidProgram> programList) {
        super(null); // here we don't get a HA instance.
        this.programList = programList;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ExtraProgramList", programList);
        return bundle;
    }

    @Override
    public String getActionName() {
        return "ActionProgramChanged";
    }

}
