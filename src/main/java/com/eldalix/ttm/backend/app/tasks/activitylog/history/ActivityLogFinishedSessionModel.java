package com.eldalix.ttm.backend.app.tasks.activitylog.history;

import com.eldalix.ttm.backend.app.tasks.activitylog.detail.AbstractActivityLogSessionModel;

import pb.PbComm;

/**
 * Log session model of a finished session, identified by its session ID.
 */
public class ActivityLogFinishedSessionModel extends AbstractActivityLogSessionModel {

    /**
     * session ID
     */
    public String sessionId;

    /**
     * sessionId is assigned after the base constructor, so it is still null while the session
     * fields are being loaded.
     */
    public ActivityLogFinishedSessionModel(String id, PbComm.ActivityLogSession logSessionProto) {

        super(logSessionProto);

        sessionId = id;
    }
}
