package com.dornevia.falcon.service.hearigaids;

import androidx.annotation.VisibleForTesting;
import androidx.databinding.ObservableField;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.config.side.UpdatePhase;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwarePhaseGenerator;
import com.dornevia.falcon.service.hearigaids.firmware.FirmwareUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Utility class for managing and controlling the various firmware update phases in the updating
 * logic. In this case "phase" means one individual step in the firmware updating procedure. Multiple
 * phases of update are possible, depending on the relationship between the bundled
 * firmware version and the currently installed versions on the hearing aids.
 */
@Deprecated
public class FirmwarePhaseManager {

    /**
     * All state below is static, so it is shared by every user of this class. Per-side maps are
     * keyed by Side.name().
     */
    private static final String TAG = "r";

    // The firmware images, used in the individual phases
    public static final FirmwareVersion SECURITY_PHASE = new FirmwareVersion(6, 0, 6,
            "falconEsw_p2_mplus_compressed_dms_ds_prod_cert_widex_security_v_06_00_0006.eep");
    public static final FirmwareVersion RF_PHASE_16 = new FirmwareVersion(2, 2, 0,
            "p2_mplus_falconEsw_prod_cert_Ver_04_00_0016.eep", "rf");
    public static final FirmwareVersion CF_PHASE_10 = new FirmwareVersion(15, 0, 0,
            "p2_mplus_falconEsw_prod_cert_Ver_04_00_0010.eep", "cf");
    public static final FirmwareVersion PHASE_04_02_0002 = new FirmwareVersion(4, 2, 2,
            "p2_mplus_falconEsw_prod_cert_Ver_04_02_0002.eep");
    public static final FirmwareVersion MMFW_SECURITY_PHASE = new FirmwareVersion(6, 0, 6,
            "falconEsw_p2_mplus_compressed_dms_ds_prod_cert_widex_security_v_06_00_0006.eep");
    public static final FirmwareVersion SECURITY_PHASE_COPY = new FirmwareVersion(6, 0, 6,
            "falconEsw_p2_mplus_compressed_dms_ds_prod_cert_widex_security_v_06_00_0006.eep");

    public static final FirmwareVersion CF_G722_PHASE = new FirmwareVersion(15, 0, 0, "phExAudioCfG722Src_PXYMEM_dornevia_header.eep", "cf");
    public static final FirmwareVersion RF_PHASE_8_51 = new FirmwareVersion(8, 51, 0, "rfmac_v8_51_init_dornevia_security_ble.eep", "rf");

    public static final FirmwareVersion PHASE_04_00_0016 = new FirmwareVersion(6, 0, 0,
            "p2_mplus_falconEsw_prod_cert_Ver_04_00_0016.eep");
    public static final FirmwareVersion PHASE_666 = new FirmwareVersion(666, 0, 0,
            "p2_mplus_falconEsw_prod_cert_Ver_04_00_0016.eep");

    // The cf and rf firmware images, separately for each side
    private static FirmwareVersion rightCfPhase = new FirmwareVersion(CF_G722_PHASE);
    private static FirmwareVersion leftCfPhase = new FirmwareVersion(CF_G722_PHASE);
    private static FirmwareVersion leftRfPhase = new FirmwareVersion(RF_PHASE_8_51);
    private static FirmwareVersion rightRfPhase = new FirmwareVersion(RF_PHASE_8_51);

    private static ObservableField<FirmwareVersion> leftUpdateStatus = new ObservableField<>();
    private static ObservableField<FirmwareVersion> rightUpdateStatus = new ObservableField<>();

    // Contains the (0-based) index of the next firmware phase that has to be updated,
    // separately for each side
    private static int leftPhaseIndex = -1;
    private static int rightPhaseIndex = -1;

    // List of the actual firmware versions to update, depending on the currently installed versions
    private static HashMap<String, List<FirmwareVersion>> firmwarePhasesBySide =
            new HashMap<>();

    // List of the firmware versions mapped based on the installed versions
    private static HashMap<String, List<UpdatePhase>> mappedPhasesBySide =
            new HashMap<>();

    // List of the remaining update phases, separately for each side
    private static HashMap<String, UpdatePhase[]> remainingPhasesBySide = new HashMap<>();

    // List of the passed update phases, separately for each side
    private static HashMap<String, List<Integer>> passedPhasesBySide = new HashMap<>();

    /**
     * Return the current firmware update phase for the side
     */
    public static FirmwareVersion getCurrentPhase(Side side) {
        // Requires an index inside the side's phase list. At -1, or before initRemainingPhases,
        // List.get throws IndexOutOfBoundsException. Any side other than LEFT uses the right
        // index.
        return Side.LEFT.equals(side) ? getFirmwareUpdatePhases(side).get(leftPhaseIndex) : getFirmwareUpdatePhases(side).get(rightPhaseIndex);
    }

    /*
     * Return the firmware images, corresponding to the type
     */
    public static FirmwareVersion getPhaseByType(Side side, String type) {
        // A null type throws NullPointerException on the switch. Unknown types return null. "mmfw"
        // returns the same value as getCurrentPhase.
        switch (type) {
            case "cf":
                return Side.LEFT.equals(side) ? leftCfPhase : rightCfPhase;
            case "rf":
                return Side.LEFT.equals(side) ? leftRfPhase : rightRfPhase;
            case "mmfw":
                return Side.LEFT.equals(side) ? getFirmwareUpdatePhases(side).get(leftPhaseIndex) : getFirmwareUpdatePhases(side).get(rightPhaseIndex);
            default:
                return null;
        }
    }

    /*
     * Return the mapped phase of the specified type
     */
    public static FirmwareVersion getMappedPhaseByType(Side side, String type) {
        // Returns the *Visible fields. Unknown types return null.
        switch (type) {
            case "cf":
                return Side.LEFT.equals(side) ? leftCfPhaseVisible : rightCfPhaseVisible;
            case "rf":
                return Side.LEFT.equals(side) ? leftRfPhaseVisible : rightRfPhaseVisible;
            case "mmfw":
                return Side.LEFT.equals(side) ? leftMmfwPhaseVisible : rightMmfwPhaseVisible;
            default:
                return null;
        }
    }

    /**
     * Sets the phase index of the side to the first phase
     */
    public static void startUpdate(Side side) {
        // Sets only the index. The phase lists must already be built by initRemainingPhases.
        setPhaseIndex(side, 0);
    }

    /**
     * Checks if the specified update phase is allowed for the side, i.e. it is not in the remaining
     * phases or it is at most one phase before their end
     *
     * @param side      the specified side
     * @param nextPhase the phase to check
     */
    public static boolean isPhaseAllowed(Side side, UpdatePhase nextPhase) {
        // No requested phase means nothing to block.
        if (nextPhase == null) {
            return true;
        }

        // No remaining list for the side means nothing is allowed.
        if (getRemainingUpdatePhases(side) != null) {
            final List<UpdatePhase> phasesToUpdate = Arrays.asList(getRemainingUpdatePhases(side));
            // Uses the last occurrence of the phase. With remaining [A,B,C,D]: D gives 0 and C
            // gives 1, both allowed; B gives 2 and is refused; a phase not in the list is allowed.
            return phasesToUpdate.size() - 1 - phasesToUpdate.lastIndexOf(nextPhase) <= 1 || phasesToUpdate.lastIndexOf(nextPhase) == -1;
        }

        return false;
    }

    /**
     * Checks if the update process can be started for at least one side, i.e. a valid phase range is set
     *
     * @return true, if the conditions are satisfied
     */
    public static boolean isAnySideReady() {
        return (FirmwareUpdater.isUpdateInProgress(Side.LEFT) && isPhaseRangeValid(Side.LEFT)) ||
                (FirmwareUpdater.isUpdateInProgress(Side.RIGHT) && isPhaseRangeValid(Side.RIGHT));
    }

    /**
     * Calculates the index of the initial firmware phase to update
     */
    public static int calculateUpdatePhaseIndex(HearingAidDevice device) {
        FirmwareVersion mmfwVersion = device.getFirmwareVersion();
        FirmwareVersion loaderVersion = device.getLoaderFirmware();
        FirmwareVersion patchVersion = device.getPatchFirmware();

        if (2 == mmfwVersion.compareVersion(PHASE_04_02_0002)) {
            int phaseIndex = indexOfPhase(device.getSide(), PHASE_04_02_0002);
            // Falls back to SECURITY_PHASE_COPY when PHASE_04_02_0002 is not in this side's list.
            // If neither is present, -1 is returned.
            if (phaseIndex == -1) {
                phaseIndex = indexOfPhase(device.getSide(), SECURITY_PHASE_COPY);
            }
            return phaseIndex;
        } else if (2 == mmfwVersion.compareVersion(MMFW_SECURITY_PHASE)) {
            // A missing loader version takes the RF_PHASE_8_51 branch.
            if (loaderVersion != null && 2 != loaderVersion.compareVersion(RF_PHASE_8_51)) {
                return indexOfPhase(device.getSide(), MMFW_SECURITY_PHASE);
            } else {
                return indexOfPhase(device.getSide(), RF_PHASE_8_51);
            }

        } else if (patchVersion == null || 2 == patchVersion.compareVersion(CF_G722_PHASE)) {
            // A missing patch version needs the CF phase, as in FirmwarePhaseGenerator.
            return indexOfPhase(device.getSide(), CF_G722_PHASE);
        }

        // getPhaseCount is the last index, so this is one past the end. With 5 phases, count 4
        // gives 5, which isPhaseRangeValid rejects. With no list stored it returns 1.
        return getPhaseCount(device.getSide()) + 1; // no update
    }

    public static void advancePhase(HearingAidDevice device) {
        advancePhaseForSide(device.getSide());
    }

    private static void advancePhaseForSide(Side side) {
        setPhaseIndex(side, getPhaseIndex(side) + 1);
    }

    public static int getPhaseIndex(Side side) {
        return Side.LEFT.equals(side) ? leftPhaseIndex : rightPhaseIndex;
    }

    /**
     * Sides other than LEFT and RIGHT are ignored.
     */
    static void setPhaseIndex(Side side, int phase) {
        LogDispatcher.verbose(TAG, "setUpdatePhaseIndex() | side = " + side + ", phase = " + phase);
        if (Side.LEFT.equals(side)) {
            leftPhaseIndex = phase;
        } else if (Side.RIGHT.equals(side)) {
            rightPhaseIndex = phase;
        }
    }

    public static void resetPhaseIndex(Side side) {
        setPhaseIndex(side, -1);
    }

    public static int getPhaseCount(Side side) {
        // Returns the last valid index, not the size. For 3 phases it returns 2. It returns 0 when
        // the side has no list, and -1 for an empty stored list.
        return firmwarePhasesBySide.containsKey(side.name()) ? getFirmwareUpdatePhases(side).size() - 1 : 0;
    }

    private static void setFirmwareUpdatePhases(Side side, List<FirmwareVersion> firmwarePhases) {
        LogDispatcher.debug(TAG, "setFirmwareUpdatePhases() | side: " + side.name());
        firmwarePhasesBySide.put(side.name(), firmwarePhases);
    }

    @VisibleForTesting
    static List<FirmwareVersion> getFirmwareUpdatePhases(Side side) {
        LogDispatcher.debug(TAG, "getFirmwareUpdatePhases() | side: " + side.name());
        // The presence check uses the mapped map but returns the firmware list.
        // initRemainingPhases fills both together. When absent, a new empty list is returned, so
        // additions to it are not kept.
        return mappedPhasesBySide.containsKey(side.name()) ? firmwarePhasesBySide.get(side.name()) : new ArrayList<>();
    }

    private static void setMappedFirmwareUpdatePhases(Side side, List<UpdatePhase> firmwarePhases) {
        LogDispatcher.debug(TAG, "setMappedFirmwareUpdatePhases() | side: " + side.name());
        mappedPhasesBySide.put(side.name(), firmwarePhases);
    }

    @VisibleForTesting
    static List<UpdatePhase> getMappedFirmwareUpdatePhases(Side side) {
        LogDispatcher.debug(TAG, "getMappedFirmwareUpdatePhases() | side: " + side.name());
        return mappedPhasesBySide.containsKey(side.name()) ? mappedPhasesBySide.get(side.name()) : new ArrayList<>();
    }

    public static UpdatePhase[] getRemainingUpdatePhases(Side side) {
        LogDispatcher.debug(TAG, "getRemainingUpdatePhases() | side: " + side.name());
        // Null until initRemainingPhases or setRemainingPhases runs for the side.
        return remainingPhasesBySide.get(side.name());
    }

    public static void setRemainingPhases(Side side, UpdatePhase[] phases) {
        LogDispatcher.debug(TAG, "setRemainingPhases() | side: " + side.name());
        remainingPhasesBySide.put(side.name(), phases);
    }

    @VisibleForTesting
    static List<Integer> getPassedPhases(Side side) {
        LogDispatcher.debug(TAG, "getPassedPhases() | side: " + side.name());
        return passedPhasesBySide.get(side.name());
    }

    static void setPassedPhases(Side side, List<Integer> phases) {
        LogDispatcher.debug(TAG, "setPassedPhases() | side: " + side.name());
        passedPhasesBySide.put(side.name(), phases);
    }

    /**
     * Requires a passed list set by initRemainingPhases or setPassedPhases, otherwise
     * NullPointerException. Repeated phases are added once.
     */
    static void addPassedPhase(Side side, int phase) {
        if (!isPhasePassed(side, phase)) {
            getPassedPhases(side).add(phase);
        }
    }

    static boolean isPhasePassed(Side side, int phase) {
        return getPassedPhases(side).contains(phase);
    }

    /**
     * Each field holds its own instance built from the constant, so changing one side does not
     * change the other or the constant.
     */
    @VisibleForTesting
    public static FirmwareVersion leftMmfwPhaseVisible = new FirmwareVersion(SECURITY_PHASE_COPY);
    @VisibleForTesting
    public static FirmwareVersion rightMmfwPhaseVisible = new FirmwareVersion(SECURITY_PHASE_COPY);
    @VisibleForTesting
    public static FirmwareVersion leftCfPhaseVisible = new FirmwareVersion(CF_G722_PHASE);
    @VisibleForTesting
    public static FirmwareVersion rightCfPhaseVisible = new FirmwareVersion(CF_G722_PHASE);
    @VisibleForTesting
    public static FirmwareVersion leftRfPhaseVisible = new FirmwareVersion(RF_PHASE_8_51);
    @VisibleForTesting
    public static FirmwareVersion rightRfPhaseVisible = new FirmwareVersion(RF_PHASE_8_51);

    /**
     * Creates the list of firmware phases that have to be processed.
     *
     * @param device the device, to create the phases for
     */
    static void initRemainingPhases(HearingAidDevice device) {

        List<UpdatePhase> realPhases = FirmwarePhaseGenerator.generatePhases(device);
        // addRebootPhases works on this copy only. realPhases, stored as the mapped list, stays
        // without reboot phases, while the remaining list includes them.
        ArrayList<UpdatePhase> phases = new ArrayList<>(realPhases);
        setFirmwareUpdatePhases(device.getSide(), FirmwarePhaseGenerator.generateFirmwareSoftwarePhases(device));
        setMappedFirmwareUpdatePhases(device.getSide(), realPhases);

        FirmwarePhaseGenerator.addRebootPhases(phases);

        // Sized exactly, so toArray fills and returns this same array, and the logged length
        // matches what is stored.
        final UpdatePhase[] updatePhases = new UpdatePhase[phases.size()];
        setRemainingPhases(device.getSide(), phases.toArray(updatePhases));
        setPassedPhases(device.getSide(), new ArrayList<>());

        LogDispatcher.debug(TAG, "PHS initRemainingPhases() | side: " + device.getSide().name() +
                " number of phases = " + updatePhases.length);
    }

    /**
     * Gets the next requested firmware phase for the specified side. This is the phase, pointed
     * by the current phase index
     */
    public static UpdatePhase getNextPhase(Side side) {
        int phaseIndex = getPhaseIndex(side);
        List<UpdatePhase> mappedPhases = getMappedFirmwareUpdatePhases(side);
        // Indexes the mapped list, which has no reboot phases, unlike getCurrentPhase. An index
        // outside [0, size) gives null, which isPhaseAllowed treats as allowed.
        return (phaseIndex > -1 && phaseIndex < mappedPhases.size()) ? mappedPhases.get(getPhaseIndex(side)) : null;
    }

    /**
     * Returns the index of the specified phase in the firmware update process
     */
    private static int indexOfPhase(Side side, FirmwareVersion phase) {
        return getFirmwareUpdatePhases(side).indexOf(phase);
    }

    /**
     * Returns the observable that holds the information about the update status for the specified side
     */
    public static ObservableField<FirmwareVersion> getUpdateStatus(Side side) {
        // A null side throws NullPointerException; any side other than LEFT or RIGHT throws
        // IllegalArgumentException.
        switch (side) {
            case LEFT:
                return leftUpdateStatus;
            case RIGHT:
                return rightUpdateStatus;
            default:
                throw new IllegalArgumentException("The value " + side.name() + " for the Side argument is not expected.");
        }
    }

    /**
     * Checks, if the current phase range is valid for the specified side
     */
    static boolean isPhaseRangeValid(Side side) {
        // Needs at least 2 phases, since count is the last index. With 3 phases, indexes 0 to 2
        // are valid, and 3 (the no-update value) is not. A single-phase list is never valid.
        return getPhaseCount(side) > 0 && getPhaseIndex(side) >= 0 && getPhaseIndex(side) <= getPhaseCount(side);
    }

    public static boolean isCurrentPhaseAllowed(Side side) {
        return isPhaseAllowed(side, FirmwarePhaseManager.getNextPhase(side));
    }

    // True, if a phase index is set for the side
    public static boolean isSideActive(Side side) {
        // Sides other than LEFT and RIGHT are never active.
        return Side.LEFT.equals(side) ?
                (leftPhaseIndex != -1) :
                Side.RIGHT.equals(side) && (rightPhaseIndex != -1);
    }
}
