/*
 * Holds the stored row and the file of the activity log event now being recorded. The file name
 * arrives after construction. Setting it runs the postponed task at once if that task is still
 * active, so work that was waiting for the name goes ahead. The event is converted to its protobuf
 * form through a shared DAO.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.app.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.eldalix.ttm.backend.app.utils.PosponedTask;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.database.model.DbActivityLogEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

import pb.PbComm;

/**
 * Current log event
 */
public class CurrentActivityLogEvent implements ManualRelease {
    public static final Logger logger = TMLog.getLogger(CurrentActivityLogEvent.class, Level.INFO);
    /**
     * Static, so one DAO serves every instance.
     */
    public static final ActivityLogEventDao eventDao = new ActivityLogEventDao();

    public DbActivityLogEvent event;
    public AbstractActivityLogFile file;
    public PosponedTask postponedTask;
    public String fileName;

    /**
     * Wall-clock time taken when the object is built.
     */
    public final long startTime = System.currentTimeMillis();


    /**
     * Create new activity log event with file.
     */
    public CurrentActivityLogEvent(long now, DbActivityLogEvent event, AbstractActivityLogFile file) {
        this.event = event;
        this.file = file;
    }


    public ActivityLogEventType getEventType() {
        return event.getEventType();
    }

    /**
     * postponedTask must be set before this call, because it is dereferenced here. If the task is
     * inactive, the name is only stored.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        logger.fine("is posponed task valid? " + postponedTask.isActive());
        if (postponedTask.isActive()) {
            postponedTask.runNow();
        }

    }

    @Override
    public String toString() {
        return "CurrentActivityLogEvent{currentEvent=" + event + '}';
    }

    /**
     * Converts the stored row through the shared DAO on each call.
     */
    public PbComm.ActivityLogEvent toProtoEvent() {
        return eventDao.toProtobuf(event);
    }


}
