/*
 * Picks the event model for a proto event: awake events get the subclass with cached audio access,
 * and every other type gets the general model.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog.detail;

import pb.PbComm;

public class ActivityLogEventModelFactory {

    /**
     * returns an event model according to event object type
     */
    public static GeneralActivityLogEventModel create(PbComm.ActivityLogEvent event) {

        if (event.getEventType() == PbComm.ActivityLogEventType.AWAKE) {
            return new AwakeActivityLogEventModel(event);
        }
        else {
            return new GeneralActivityLogEventModel(event);
        }
    }
}
