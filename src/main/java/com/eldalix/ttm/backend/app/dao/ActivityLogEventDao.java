package com.eldalix.ttm.backend.app.dao;

import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.eldalix.ttm.backend.database.model.DbActivityLogEvent;

import pb.PbComm;

/**
 * Events of the activity log sessions.
 */
public class ActivityLogEventDao extends AbstractDao {

    /**
     * The event as the parent station and the server get it; its id is the row id.
     */
    public PbComm.ActivityLogEvent toProtobuf(DbActivityLogEvent event) {
        PbComm.ActivityLogEvent.Builder builder = PbComm.ActivityLogEvent.newBuilder().setId(event.getRowId());
        ActivityLogEventType type = ActivityLogSessionDao.valueOf(event, DbActivityLogEvent.eventType) == null ? null : event.getEventType();
        if (type != null && type.value != null) {
            builder.setEventType(type.value);
        }
        Long start = ActivityLogSessionDao.valueOf(event, DbActivityLogEvent.start);
        if (start != null) {
            builder.setStart(start);
        }
        Long duration = ActivityLogSessionDao.valueOf(event, DbActivityLogEvent.duration);
        if (duration != null) {
            builder.setDuration(duration);
        }
        String fileName = ActivityLogSessionDao.valueOf(event, DbActivityLogEvent.fileName);
        if (fileName != null) {
            builder.setFileName(PbComm.StringValue.newBuilder().setValue(fileName));
        }
        Long length = ActivityLogSessionDao.valueOf(event, DbActivityLogEvent.fileRelatedLength);
        if (length != null) {
            builder.setFileRelatedLength(length);
        }
        return builder.build();
    }
}
