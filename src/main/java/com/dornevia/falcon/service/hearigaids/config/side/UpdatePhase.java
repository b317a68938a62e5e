package com.dornevia.falcon.service.hearigaids.config.side;

/**
 * The steps of a hearing-aid firmware update, in the order they run. Each has a phase number; the
 * reboot steps report no progress of their own, so the screen fakes their loading bar.
 */
public enum UpdatePhase {
    MMFW_1(1, false),
    REBOOT_1(2, true),
    RF_MAC(3, false),
    MMFW_2(4, false),
    REBOOT_2(5, true),
    CF(6, false),
    FINAL_REBOOT(7, true);

    private final int phase;

    private final boolean fakeLoading;

    UpdatePhase(int phase, boolean fakeLoading) {
        this.phase = phase;
        this.fakeLoading = fakeLoading;
    }

    public int getPhase() {
        return phase;
    }

    public boolean getFakeLoading() {
        return fakeLoading;
    }
}
