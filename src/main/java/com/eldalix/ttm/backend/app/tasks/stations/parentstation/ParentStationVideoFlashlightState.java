package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

/**
 * A snapshot of the baby station's flashlight as the parent station knows it.
 */
public class ParentStationVideoFlashlightState {
    /**
     * A change was asked for and the baby station has not answered yet.
     */
    public final boolean pending;
    public final boolean available;
    public final boolean enabled;
    public final boolean adjustable;
    public final float intensity;

    public ParentStationVideoFlashlightState(boolean pending, boolean available, boolean enabled, boolean adjustable, float intensity) {
        this.pending = pending;
        this.available = available;
        this.enabled = enabled;
        this.adjustable = adjustable;
        this.intensity = intensity;
    }
}
