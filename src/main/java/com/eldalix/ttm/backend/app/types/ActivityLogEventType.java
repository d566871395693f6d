/*
 * Maps activity log event types to their protobuf counterparts. UNKNOWN has no counterpart, so its
 * value is null, and isAwakeOrSleeping is false only for it.
 */
package com.eldalix.ttm.backend.app.types;

import pb.PbComm;

public enum ActivityLogEventType {
    UNKNOWN(null),
    AWAKE(PbComm.ActivityLogEventType.AWAKE),
    SLEEPING(PbComm.ActivityLogEventType.SLEEPING);

    public final PbComm.ActivityLogEventType value;
    ActivityLogEventType(PbComm.ActivityLogEventType value_) {
        value = value_;
    }

    public boolean isAwakeOrSleeping() {
        return this == AWAKE || this == SLEEPING;
    }
}
