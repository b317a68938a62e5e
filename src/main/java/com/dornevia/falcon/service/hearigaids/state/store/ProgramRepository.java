package com.dornevia.falcon.service.hearigaids.state.store;

import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.util.List;

public interface ProgramRepository {
    /**
     * Save a program
     *
     * @param side the side to save the program to
     * @param program the program to save
     * @return An instance of the saved program
     */
    DeviceProgram saveProgram(Side side, DeviceProgram program);

    /**
     * Retrieves a program and removes it from the repository if it exists
     *
     * @param side the side to retrieve the program for
     * @param key the key of the programm
     * @return A {@link DeviceProgram};
     */
    DeviceProgram getProgram(Side side, int key);

    /**
     * Find a program and does not remove it from the repository
     *
     * @param side the side to retrieve the program for
     * @param key the key of the programm
     * @return A {@link DeviceProgram};
     */
    DeviceProgram findProgram(Side side, int key);

    /**
     * Update only the learning data of a program.
     *
     * @param side the side of the program
     * @param program the program whose learning data is stored
     */
    void setProgramData(Side side, DeviceProgram program);

    /**
     * Retrieve programs for a side
     *
     * @param side the side to retrieve the programs for
     * @return a List of {@link DeviceProgram}
     */
    List<DeviceProgram> getPrograms(Side side);

    /**
     * Reconciles the stored programs of the device's side with what the device reports; stored
     * programs may be rewritten or deleted.
     */
    void syncProfile(HearingAidDevice hearingAidDevice);

    /**
     * The arguments are source and target. The target may be null, in which case only the source
     * list is pruned and saved.
     */
    void transferPrograms(Side left, Side right);
}
