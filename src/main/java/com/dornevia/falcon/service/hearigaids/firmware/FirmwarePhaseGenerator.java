/*
 * Works out which firmware update steps a hearing aid needs from its main, loader and patch
 * firmware versions. generatePhases yields UpdatePhase steps, and generateFirmwareSoftwarePhases
 * yields the matching FirmwareManager threshold constants. Both run the same private gate helpers
 * in a fixed order, because the last CF gate reads what the RF step already added. addRebootPhases
 * then edits a phase list in place to put reboot steps after the MMFW steps.
 */
package com.dornevia.falcon.service.hearigaids.firmware;

import com.dornevia.falcon.service.hearigaids.FirmwarePhaseManager;
import com.dornevia.falcon.service.hearigaids.config.side.UpdatePhase;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.util.ArrayList;
import java.util.List;

public final class FirmwarePhaseGenerator {

    /**
     * Built once in the static block; the private constructor keeps it the only instance, and
     * every static entry point runs its helpers through it.
     */
    public static final FirmwarePhaseGenerator INSTANCE;
    static {
        FirmwarePhaseGenerator generator = new FirmwarePhaseGenerator();
        INSTANCE = generator;
    }

    private FirmwarePhaseGenerator() {}

    /**
     * Each gate appends one phase when compareVersion against a FirmwarePhaseManager constant
     * returns 2. RF_MAC and MMFW_2 share the same main-firmware check, so a list holding RF_MAC
     * also holds MMFW_2.
     */
    public static final ArrayList<UpdatePhase> generatePhases(HearingAidDevice haDevice) {
        ArrayList phases = new ArrayList();
        FirmwareVersion firmwareRev = haDevice.getFirmwareVersion();
        FirmwareVersion loaderRev = haDevice.getLoaderFirmware();
        FirmwareVersion patchVersion = haDevice.getPatchFirmware();
        FirmwarePhaseGenerator generator = INSTANCE;
        generator.addIfRfEnabling(firmwareRev, phases, (Object) UpdatePhase.MMFW_1);
        INSTANCE.addIfRfMacReady(firmwareRev, loaderRev, phases, UpdatePhase.RF_MAC);
        INSTANCE.addIfRfEnabled(firmwareRev, phases, UpdatePhase.MMFW_2);
        // Must run last: CF is also added whenever RF_MAC is already in the list, even if the
        // patch version alone would not qualify.
        INSTANCE.addCfPhase(patchVersion, phases, UpdatePhase.CF);
        return phases;
    }

    /**
     * Mutates and returns the same list. Example: [MMFW_1, RF_MAC, MMFW_2] becomes [MMFW_1,
     * REBOOT_1, RF_MAC, MMFW_2]; MMFW_2 is then at index 3 of 4, so no REBOOT_2 is inserted.
     */
    public static final ArrayList<UpdatePhase> addRebootPhases(ArrayList<UpdatePhase> phases) {
        INSTANCE.insertAfter(phases, UpdatePhase.MMFW_1, UpdatePhase.REBOOT_1);
        INSTANCE.insertAfter(phases, UpdatePhase.MMFW_2, UpdatePhase.REBOOT_2);
        return phases;
    }

    /**
     * Follows the same gates in the same order as generatePhases but records the threshold version
     * constants instead of UpdatePhase values.
     */
    public static final List<FirmwareVersion> generateFirmwareSoftwarePhases(HearingAidDevice haDevice) {
        ArrayList phases = new ArrayList();
        FirmwareVersion firmwareRev = haDevice.getFirmwareVersion();
        FirmwareVersion loaderRev = haDevice.getLoaderFirmware();
        FirmwareVersion patchVersion = haDevice.getPatchFirmware();
        FirmwarePhaseGenerator generator = INSTANCE;
        FirmwareVersion state = FirmwarePhaseManager.PHASE_04_02_0002;
        generator.addIfRfEnabling(firmwareRev, phases, (Object) state);
        generator = INSTANCE;
        state = FirmwarePhaseManager.RF_PHASE_8_51;
        generator.addIfRfMacReady(firmwareRev, loaderRev, phases, state);
        generator = INSTANCE;
        state = FirmwarePhaseManager.MMFW_SECURITY_PHASE;
        generator.addIfRfEnabled(firmwareRev, phases, state);
        generator = INSTANCE;
        state = FirmwarePhaseManager.CF_G722_PHASE;
        generator.addCfReleaseState(patchVersion, phases, state);
        return (List) phases;
    }

    // Inserts newPhase directly after afterPhase, unless afterPhase is missing or the last entry.
    private final void insertAfter(ArrayList<UpdatePhase> phases, UpdatePhase afterPhase, UpdatePhase newPhase) {
        int indexOf = phases.indexOf(afterPhase);
        if (indexOf != -1 && indexOf < phases.size() - 1) {
            phases.add(indexOf + 1, newPhase);
        }

    }

    private final <T> void addIfRfEnabling(FirmwareVersion firmwareRev, ArrayList<T> phases, T newPhase) {
        if (2 == firmwareRev.compareVersion(FirmwarePhaseManager.PHASE_04_02_0002)) {
            phases.add(newPhase);
        }

    }

    private final <T> void addIfRfEnabled(FirmwareVersion firmwareRev, ArrayList<T> phases, T newPhase) {
        if (2 == firmwareRev.compareVersion(FirmwarePhaseManager.MMFW_SECURITY_PHASE)) {
            phases.add(newPhase);
        }

    }

    /**
     * Uses the same main-firmware check as addIfRfEnabled; a null loader version passes, and a
     * non-null one must compare as 2 against RF_PHASE_8_51.
     */
    private final <T> void addIfRfMacReady(FirmwareVersion firmwareRev, FirmwareVersion rfVersion, ArrayList<T> phases, T newPhase) {
        if (2 == firmwareRev.compareVersion(FirmwarePhaseManager.MMFW_SECURITY_PHASE) && (rfVersion == null || 2 == rfVersion.compareVersion(FirmwarePhaseManager.RF_PHASE_8_51))) {
            phases.add(newPhase);
        }

    }

    /**
     * A null patch version always adds the entry, and the contains check only sees RF_PHASE_8_51
     * if addIfRfMacReady ran earlier.
     */
    private final void addCfReleaseState(FirmwareVersion firmwareRev, ArrayList<FirmwareVersion> phases, FirmwareVersion newPhase) {
        if (firmwareRev == null || 2 == firmwareRev.compareVersion(FirmwarePhaseManager.CF_G722_PHASE) || phases.contains(FirmwarePhaseManager.RF_PHASE_8_51)) {
            phases.add(newPhase);
        }

    }

    private final void addCfPhase(FirmwareVersion firmwareRev, ArrayList<UpdatePhase> phases, UpdatePhase newPhase) {
        if (firmwareRev == null || 2 == firmwareRev.compareVersion(FirmwarePhaseManager.CF_G722_PHASE) || phases.contains(UpdatePhase.RF_MAC)) {
            phases.add(newPhase);
        }

    }
}
