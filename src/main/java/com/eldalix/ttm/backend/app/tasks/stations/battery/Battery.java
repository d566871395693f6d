/*
 * Process-wide battery monitor. On construction it hooks an outbound callback into the platform's
 * battery source, keeps the latest status, and forwards each update to its listeners. A
 * low-battery alert fires onStatusUpdate once per discharge at level 20 or below, and a CHARGING
 * or FULL report re-arms it. Every update, alert or not, then goes to onStateChanged.
 */
package com.eldalix.ttm.backend.app.tasks.stations.battery;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import javax.annotation.Nonnull;

import pb.PbComm;

public class Battery {

    public static final Battery INSTANCE = new Battery();

    public MulticastListener<BatteryStateListener> listeners = new MulticastListener<>();

    public BatteryPlatformInbound platformInbound;

    public boolean alertEnabled = true;

    /**
     * Level -1 with UNKNOWN state stands until the platform reports.
     */
    public BatteryStatus status = new BatteryStatus(-1, PbComm.BatteryStatus.BatteryState.UNKNOWN);

    public Battery() {
        // PlatformClasses must already hold a battery source when the Battery class loads, since
        // INSTANCE is created then.
        platformInbound = PlatformClasses.getInstance().batteryPlatformInbound;

        platformInbound.setPlatformOutbound(new BatteryPlatformOutbound() {
            @Override
            public void onBatteryStatusChanged(@Nonnull BatteryStatus status) {
                Battery.this.status = status;
                if (status.state == PbComm.BatteryStatus.BatteryState.CHARGING || status.state == PbComm.BatteryStatus.BatteryState.FULL) {
                    alertEnabled = true;
                }

                // Alert once per discharge when the level drops to 20 or below
                if (status.state == PbComm.BatteryStatus.BatteryState.DISCHARGING && alertEnabled && status.level <= 20) {
                    alertEnabled = false;
                    listeners.forEachListener(listener -> listener.onStatusUpdate(status));
                }

                final BatteryStatus currentStatus = Battery.this.status;
                listeners.forEachListener(listener -> notifyListener(currentStatus, listener));
            }
        });
    }

    public static void notifyListener(BatteryStatus status, BatteryStateListener listener)
    {
        listener.onStateChanged(status);
    }
}
