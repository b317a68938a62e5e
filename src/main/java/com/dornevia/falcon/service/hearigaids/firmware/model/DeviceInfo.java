package com.dornevia.falcon.service.hearigaids.firmware.model;

import com.dornevia.falcon.service.hearigaids.config.side.UpdatePhase;

/**
 * Progress of a firmware update on one side: the phase, its percentage (one decimal) and whether
 * the phase has just started.
 */
public class DeviceInfo {

    private UpdatePhase phase = UpdatePhase.MMFW_1;

    private double percentage;

    private boolean active;

    public UpdatePhase getPhase() {
        return phase;
    }

    public void setPhase(UpdatePhase phase) {
        this.phase = phase;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    /**
     * The percentage rounded to a whole number, as shown in the status text.
     */
    public int getPercent() {
        return (int) Math.round(percentage);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The phase as text.
     */
    public String getText() {
        return String.valueOf(phase);
    }
}
