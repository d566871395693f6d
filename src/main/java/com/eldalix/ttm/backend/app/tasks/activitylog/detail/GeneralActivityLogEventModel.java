package com.eldalix.ttm.backend.app.tasks.activitylog.detail;

import com.eldalix.ttm.backend.app.types.ActivityLogEventType;

import pb.PbComm;

/**
 * Basic representation of ActivityLogEvent. Used for storing the event data. Implements equals by
 * event id.
 */
public class GeneralActivityLogEventModel {
    /**
     * relative time from the beginning of the session
     */
    public final long start;
    /**
     * duration of this event
     */
    public long duration;
    /**
     * event classification
     */
    public final ActivityLogEventType type;
    /**
     * file name, if exists
     */
    public final String fileName;
    /**
     * length related to the event's file
     */
    public final long fileRelatedLength;
    /**
     * event ID
     */
    public final long id;
    /**
     * end time relative to the beginning of the session
     */
    public final long endTime;

    /**
     * start, duration and endTime share the proto's time unit. endTime is computed once, so start
     * 5000 with duration 2000 gives 7000. Changing duration later does not move endTime.
     */
    public GeneralActivityLogEventModel(PbComm.ActivityLogEvent data) {
        start = data.getStart();

        // determine correct type according to proto enum type

        ActivityLogEventType newType;

        PbComm.ActivityLogEventType eventTypeProto = data.getEventType();

        // Proto types other than AWAKE and SLEEPING map to UNKNOWN.
        if (ActivityLogEventType.AWAKE.value.equals(eventTypeProto)) {
            newType = ActivityLogEventType.AWAKE;
        }
        else if (ActivityLogEventType.SLEEPING.value.equals(eventTypeProto)) {
            newType = ActivityLogEventType.SLEEPING;
        }
        else {
            newType = ActivityLogEventType.UNKNOWN;
        }

        this.type = newType;

        // fileName is null when the proto has no file name, so readers must check before using it.
        if (data.hasFileName()) {
            fileName = data.getFileName().getValue();
        }
        else {
            fileName = null;
        }

        fileRelatedLength = data.getFileRelatedLength();

        id = data.getId();

        duration = data.getDuration();

        endTime = start + duration;
    }

    /**
     * Equality uses only id and the exact class. An awake model and a general model with the same
     * id are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GeneralActivityLogEventModel that = (GeneralActivityLogEventModel) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return new StringBuilder("ActivityLogEventModel{")
                         .append("startRelativeTime=").append(start).append(", ")
                         .append("duration=").append(duration).append(", ")
                         .append("eventType=").append(type).append(", ")
                         .append("fileRelatedLength=").append(fileRelatedLength).append(", ")
                         .append("fileName='").append(fileName).append('\'').append(", ")
                         .append("eventId=").append(id)
                         .append('}')
                         .toString();
    }

}
