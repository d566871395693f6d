package com.eldalix.ttm.backend.app.tasks.activitylog.detail;

import pb.PbComm;

/**
 * Log session model along with a single event.
 */
public class ActivityLogInMonitoringSessionModel extends AbstractActivityLogSessionModel {

    /**
     * the single event of this model
     */
    public GeneralActivityLogEventModel event;

    /**
     * The given event is kept in its own field, separate from the inherited events list, which is
     * filled from the session proto.
     */
    public ActivityLogInMonitoringSessionModel(PbComm.ActivityLogSession sessionNoEvents, PbComm.ActivityLogEvent eventProto) {
        super(sessionNoEvents);

        this.event = ActivityLogEventModelFactory.create(eventProto);
    }
}
