/*
 * Keeps each side's personal hearing-aid programs in ServiceStorage and matches programs by their
 * program key. Each operation reads the side's whole list from storage, edits it in memory and
 * writes the whole list back with savePersonalPrograms; single records are removed with
 * deleteRecord. Lookups return instances made with the DeviceProgram copy constructor, while
 * getPrograms returns the storage list directly. syncProfile first prunes programs whose base
 * program is gone from the device, then rebuilds the stored list against the device's programs,
 * fitting mode and volume steps.
 */
package com.dornevia.falcon.service.hearigaids.state.store;

import com.dornevia.falcon.service.hearigaids.config.side.BinauralMode;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceMerger;
import com.dornevia.falcon.service.storage.ServiceStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgramRepositoryImpl implements ProgramRepository {

    /**
     * This can be replaced through setStorage, and every method reads it at call time, so a swap
     * affects the next call.
     */
    private ServiceStorage storage;

    public ProgramRepositoryImpl(ServiceStorage serviceStorage) {
        this.storage = serviceStorage;
    }

    public void setStorage(ServiceStorage storage) {
        this.storage = storage;
    }

    @Override
    public List<DeviceProgram> getPrograms(Side side) {
        return storage.getPersonalPrograms(side);
    }

    @Override
    public DeviceProgram saveProgram(Side side, DeviceProgram program) {
        List<DeviceProgram> storedPrograms = storage.getPersonalPrograms(side);
        boolean found = false;
        // Update Program if it exists
        for (int i = 0; i < storedPrograms.size(); i++) {
            // Only the first entry with a matching key is replaced, at the same index, so list
            // order is kept. With no match, the copy is appended at the end.
            if (storedPrograms.get(i).getProgramKey() == program.getProgramKey()) {
                storedPrograms.remove(i);
                storedPrograms.add(i, new DeviceProgram(program));
                found = true;
                break;
            }
        }

        // Add a new program
        if (!found) {
            storedPrograms.add(new DeviceProgram(program));
        }

        storage.savePersonalPrograms(side, storedPrograms);

        // Returns a copy made from the argument, not the instance that was placed in the list.
        return new DeviceProgram(program);
    }

    @Override
    public DeviceProgram getProgram(Side side, int key) {
        List<DeviceProgram> deviceProgramList = storage.getPersonalPrograms(side);
        for (int i = 0; i < deviceProgramList.size(); i++) {
            if (deviceProgramList.get(i).getProgramKey() == key) {
                // Unlike findProgram, this removes the match and saves the shortened list before
                // returning a copy. With no match, nothing is saved and null is returned.
                DeviceProgram resetProgram = new DeviceProgram(deviceProgramList.remove(i));
                storage.savePersonalPrograms(side, deviceProgramList);
                return resetProgram;
            }
        }
        return null;
    }

    @Override
    public DeviceProgram findProgram(Side side, int key) {
        List<DeviceProgram> deviceProgramList = storage.getPersonalPrograms(side);
        for (int i = 0; i < deviceProgramList.size(); i++) {
            if (deviceProgramList.get(i).getProgramKey() == key) {
                return new DeviceProgram(deviceProgramList.get(i));
            }
        }
        return null;
    }

    @Override
    public void setProgramData(Side side, DeviceProgram program) {
        // Only the learning bytes are written, so the passed program's other fields are ignored.
        updateProgramBytes(side, program.getProgramKey(), program.getWupsLearning());
    }

    /**
     * Stores a copy of the bytes, or null, on the first entry with the key and then saves the
     * list. An unknown key changes nothing and saves nothing.
     */
    public void updateProgramBytes(Side side, int key, byte[] bytes) {
        List<DeviceProgram> deviceProgramList = storage.getPersonalPrograms(side);
        for (int i = 0; i < deviceProgramList.size(); i++) {
            if (deviceProgramList.get(i).getProgramKey() == key) {
                deviceProgramList.get(i).setWupsLearning(bytes == null ? null : Arrays.copyOf(bytes, bytes.length));
                storage.savePersonalPrograms(side, deviceProgramList);
                break;
            }
        }
    }

    @Override
    public void transferPrograms(Side from, Side to) {
        List<DeviceProgram> fromPrograms = storage.getPersonalPrograms(from);
        List<DeviceProgram> toPrograms = new ArrayList<>();
        // With no target side, toPrograms stays an empty list, so the target loops below do
        // nothing.
        if (to != null) {
            toPrograms = storage.getPersonalPrograms(to);
        }

        // Collects copies of source programs that have no learning data; their keys drive the
        // deletions on both sides.
        List<DeviceProgram> wupsLearningNullForSourceSidePrograms = new ArrayList<>();
        for (DeviceProgram program : fromPrograms) {
            if (program.getWupsLearning() == null) {
                wupsLearningNullForSourceSidePrograms.add(new DeviceProgram(program));
            }
        }

        //remove source programs with wups learning null from data base
        for (DeviceProgram dp : wupsLearningNullForSourceSidePrograms) {
            for (int i = 0; i < fromPrograms.size(); i++) {
                if (fromPrograms.get(i).getProgramKey() == dp.getProgramKey()) {
                    fromPrograms.remove(i);
                    storage.deleteRecord(dp);
                }
            }

            //delete opposite side program for the program with null wups
            for (int i = 0; i < toPrograms.size(); i++) {
                if (toPrograms.get(i).getProgramKey() == dp.getProgramKey()) {
                    // Target entries that share such a key are dropped from the list only; no
                    // deleteRecord is issued for them here.
                    toPrograms.remove(i);
                }
            }
        }

        //check again if the list sizes are equals
        if (to != null && fromPrograms.size() != toPrograms.size()) {
            List<DeviceProgram> subList = subtractPrograms(fromPrograms, toPrograms);
            subList.addAll(subtractPrograms(toPrograms, fromPrograms));
            for (DeviceProgram bdp : subList) {
                for (int i = 0; i < fromPrograms.size(); i++) {
                    if (fromPrograms.get(i).getProgramKey() == bdp.getProgramKey()) {
                        fromPrograms.remove(i);
                        storage.deleteRecord(bdp);
                    }

                }
                for (int i = 0; i < toPrograms.size(); i++) {
                    if (toPrograms.get(i).getProgramKey() == bdp.getProgramKey()) {
                        toPrograms.remove(i);
                        storage.deleteRecord(bdp);
                    }
                }
            }

        }

        //save the final source list
        storage.savePersonalPrograms(from, fromPrograms);

        //just save the target side if it is not null
        if (to != null) {
            // The target list is saved only when a target side was given, matching the earlier
            // null check.
            storage.savePersonalPrograms(to, toPrograms);
        }

    }

    /**
     * Returns the entries of setA whose keys appear nowhere in setB, in setA's order. For example,
     * {1,2,3} minus {2,5} gives {1,3}. The found flag is reset after each outer entry.
     */
    private List<DeviceProgram> subtractPrograms(List<DeviceProgram> setA, List<DeviceProgram> setB) {

        List<DeviceProgram> subtractArrayList = new ArrayList<>();
        boolean found = false;

        for (DeviceProgram p1 : setA) {
            for (DeviceProgram p2 : setB) {
                if (p1.getProgramKey() == p2.getProgramKey())
                    found = true;
            }

            if (!found)
                subtractArrayList.add(p1);
            found = false;
        }
        return subtractArrayList;
    }

    /**
     * Deletes each stored program whose based-on key is not among the device's programs, as judged
     * by DeviceMerger.containsProgram. The loop runs over one storage read while removals go to a
     * copy built from an earlier read, so the loop is not disturbed; the list is saved after each
     * removal.
     */
    private void removeStalePrograms(HearingAidDevice hearingAidDevice) {
        List<DeviceProgram> newPrograms = new ArrayList<>(storage.getPersonalPrograms(hearingAidDevice.getSide()));
        for (DeviceProgram device : storage.getPersonalPrograms(hearingAidDevice.getSide())) {
            if (!DeviceMerger.containsProgram(hearingAidDevice.getPrograms(), device.getBasedOnProgramKey())) {
                storage.deleteRecord(device);
                newPrograms.remove(device);
                storage.savePersonalPrograms(hearingAidDevice.getSide(), newPrograms);
            }
        }
    }

    @Override
    public void syncProfile(HearingAidDevice hearingAidDevice) {
        // Removed Programs based on Stale Programs
        removeStalePrograms(hearingAidDevice);

        // This is read after pruning, so stale programs are already gone.
        List<DeviceProgram> dataBaseProgram = storage.getPersonalPrograms(hearingAidDevice.getSide());
        List<DeviceProgram> programsToRewrite = new ArrayList<>();
        BinauralMode fittingModeDB = storage.getFittingMode(hearingAidDevice.getSide());
        boolean somethingChaged = false;
        boolean volumeSteps = false;

        DeviceConfig deviceConfigDB = storage.getDeviceConfig(hearingAidDevice.getSide());

        //there are no programs
        if (dataBaseProgram.size() == 0) {
            return;
        }

        //checking if fitting mode is not equals
        if (fittingModeDB != null && !fittingModeDB.equals(hearingAidDevice.getFittingMode())) {
            somethingChaged = true;
        }

        //checking if volume steps are not equals
        if (!somethingChaged && deviceConfigDB != null && deviceConfigDB.getVolume(4) != hearingAidDevice.getConfig().getVolume(4)) {
            volumeSteps = true;
        }

        //if fitting mode changed, delete all the programs from the data base
        if (somethingChaged) {
            // Each record is deleted, and then the still-empty list is saved, which clears the
            // side.
            for (int i = 0; i < dataBaseProgram.size(); i++) {
                DeviceProgram program = dataBaseProgram.get(i);
                storage.deleteRecord(program);
            }
            storage.savePersonalPrograms(hearingAidDevice.getSide(), programsToRewrite);
        } else {
            for (DeviceProgram program : dataBaseProgram) {
                //checking if volume steps chaged, update steps from device volume steps
                if (volumeSteps) {
                    // Only programs whose progVcMode is 4 are adjusted. For 9 steps volume4 is
                    // multiplied by 4 (2 becomes 8), and for 3 steps it is integer-divided by 3 (8
                    // becomes 2). Other step counts only update the steps field.
                    if (program.getProgVcMode() == 4) {
                        int volumeDevice = hearingAidDevice.getConfig().getVolume(4);
                        program.setVolumeSteps(volumeDevice);
                        switch (volumeDevice) {
                            case 9: {
                                program.setVolume4(program.getVolume4() * 4);
                                break;
                            }
                            case 3: {
                                program.setVolume4(program.getVolume4() / 3);
                                break;
                            }
                        }

                    }
                }
                // If it is a Focus Key... just add to the programsToRewrite
                if (DeviceProgram.isFocusKey(program.getBasedOnProgramKey())) {
                    programsToRewrite.add(program);
                    continue;
                }

                // Each device program is compared with the stored one. The same based-on key,
                // location and template keeps it, and the same location and template under a
                // different key rebases it onto the device key. A program that matches several
                // device programs is added once per match, and one that matches none is left out
                // of the saved list without a deleteRecord.
                for (DeviceProgram deviceProgram : hearingAidDevice.getPrograms()) {
                    // The Keys and the Location are unchanged
                    boolean isProgramSyncd = DeviceProgram.isFocusKey(program.getBasedOnProgramKey()) ||
                            (program.getBasedOnProgramKey() == deviceProgram.getProgramKey()
                                    && program.getLocation() == deviceProgram.getLocation()
                                    && program.getProgramTemplate() == deviceProgram.getProgramTemplate());
                    if (isProgramSyncd) {
                        programsToRewrite.add(program);
                    }
                    // The Location is unchanged and the Key was found/changed
                    // on the Device
                    else if (program.getLocation() == deviceProgram.getLocation() && program.getProgramTemplate() == deviceProgram.getProgramTemplate()) {
                        program.setBasedOnProgramKey(deviceProgram.getProgramKey());
                        programsToRewrite.add(program);
                    }
                }
            }

            // The rebuilt list, in stored order, replaces the side's whole list.
            storage.savePersonalPrograms(hearingAidDevice.getSide(), programsToRewrite);
        }

    }

}
