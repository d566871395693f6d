/*
 * Mutable pair of battery level and state, with conversions to and from the protobuf BatteryStatus
 * message. The two constructors and toPbStatus copy the same two fields, so a round trip keeps
 * both.
 */
package com.eldalix.ttm.backend.app.tasks.stations.battery;

import com.google.j2objc.annotations.ObjectiveCName;

import pb.PbComm;

public class BatteryStatus {

    /**
     * Battery compares this against 20 for alerts; its initial status uses -1 before any reading.
     */
    public int level;
    public PbComm.BatteryStatus.BatteryState state;

    @ObjectiveCName("initWithLevel:state:")
    public BatteryStatus(int level, PbComm.BatteryStatus.BatteryState state)
    {
        this.level = level;
        this.state = state;
    }

    @ObjectiveCName("initWithPbStatus:")
    public BatteryStatus(PbComm.BatteryStatus status)
    {
        this.level = status.getLevel();
        this.state = status.getState();
    }

    public PbComm.BatteryStatus toPbStatus()
    {
        final PbComm.BatteryStatus.Builder builder = PbComm.BatteryStatus.newBuilder();
        builder.setLevel(level);
        builder.setState(state);

        return builder.build();
    }
}
