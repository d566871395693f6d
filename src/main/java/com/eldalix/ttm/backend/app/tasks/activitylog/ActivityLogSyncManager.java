/*
 * Process-wide singleton that starts activity monitoring sessions, checks whether a stored session
 * is complete, and queues the files of stored awake events for upload. Sessions started here share
 * its one upload manager and cloud code queue. The session and event DAOs are static, so every
 * caller reads and writes through the same two objects. startSession writes the session row before
 * its once-a-second timer begins.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.app.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.app.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.eldalix.ttm.backend.app.utils.HighLowPriorityQueue;
import com.eldalix.ttm.backend.core.db.AppDatabase;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.database.model.DbAvatar;
import com.eldalix.ttm.backend.database.model.DbActivityLogSession;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActivityLogSyncManager {

    public static final Logger logger = TMLog.getLogger(ActivityLogSyncManager.class, Level.INFO);

    /**
     * volatile is needed for the double-checked locking in getInstance. Without it, another thread
     * could see the reference before the object is fully built.
     */
    public static volatile ActivityLogSyncManager instance;
    /**
     * Static, so these DAOs are shared by every instance.
     */
    public static ActivityLogSessionDao sessionDao = new ActivityLogSessionDao();
    public static ActivityLogEventDao eventDao = new ActivityLogEventDao();

    /**
     * Shared by every session started here and by enqueueAwakeFiles.
     */
    public ActivityLogFileUploadManager uploadManager = new ActivityLogFileUploadManager();
    public CloudCodeQueue cloudCodeQueue = new CloudCodeQueue();

    public boolean syncing = false;

    //singleton
    public ActivityLogSyncManager() {
        logger.fine("Activity log sync manager...");

    }

    public static ActivityLogSyncManager getInstance() {
        //double checked locking singleton
        if (ActivityLogSyncManager.instance == null) {
            synchronized (ActivityLogSyncManager.class) {
                // The second check, made inside the lock, stops two threads that both passed the
                // first check from each building an instance.
                if (ActivityLogSyncManager.instance == null) {
                    ActivityLogSyncManager.instance = new ActivityLogSyncManager();
                }
            }
        }
        return ActivityLogSyncManager.instance;
    }


    /**
     * The new session starts now and is stored at once, so its events get its row id; its timer
     * reports the monitoring time each second.
     */
    public ActiveMonitoringSession startSession(String monitoringId, DbAvatar avatar, String deviceName) {
        ActiveMonitoringSession session = new ActiveMonitoringSession(monitoringId, uploadManager, cloudCodeQueue);
        session.startTime = System.currentTimeMillis();
        session.active = true;
        session.dbSession.set(DbActivityLogSession.startDate, session.startTime);
        session.dbSession.set(DbActivityLogSession.deviceName, deviceName);
        // A null avatar is stored as a null avatar id.
        session.dbSession.set(DbActivityLogSession.avatarId, avatar == null ? null : avatar.getRowId());
        sessionDao.database.persist(session.dbSession);
        // The first tick comes 1000 ms after start, and later ticks follow every 1000 ms.
        session.timer.schedule(new ActiveMonitoringSession$1(session), 1000, 1000);
        return session;
    }

    /**
     * A session is complete when it is marked complete and none of its event files waits for upload.
     */
    public boolean isSessionComplete(DbActivityLogSession session) {
        // Selects the session's events that have a file name but whose file is not uploaded yet.
        // Any such row makes the session incomplete.
        Query pending = Query.select(DbActivityLogEvent.properties)
                .where(DbActivityLogEvent.sessionId.eq(session.getId()))
                .where(DbActivityLogEvent.fileName.isNotNull())
                .where(DbActivityLogEvent.isFileUploaded.isFalse());
        // Because && short-circuits, the events query runs only when the session is marked
        // complete. For example, a completed session with one event whose fileName is set and
        // isFileUploaded is false returns false.
        return session.get(DbActivityLogSession.isComplete) && eventDao.database.queryModels(DbActivityLogEvent.class, pending).isEmpty();
    }

    /**
     * Enqueues the files of stored awake events of all sessions for upload.
     */
    public void enqueueAwakeFiles() {
        // Each stored session is queried on its own.
        for (DbActivityLogSession mSession : sessionDao.findAllSessions()) {
            AppDatabase database = eventDao.database;
            // Only events with a duration and a file name that are complete and not uploaded yet
            // are picked. They are ordered by start so that, within a session, earlier files are
            // queued first.
            Query awakeEvents = Query.select(DbActivityLogEvent.properties)
                    .where(DbActivityLogEvent.duration.isNotNull())
                    .where(DbActivityLogEvent.fileName.isNotNull())
                    .where(DbActivityLogEvent.isComplete.isTrue())
                    .where(DbActivityLogEvent.isFileUploaded.isFalse())
                    .where(DbActivityLogEvent.sessionId.eq(mSession.getId()))
                    .orderBy(new Order[]{Order.asc(DbActivityLogEvent.start)});

            Iterator iterator = database.queryModels(DbActivityLogEvent.class, awakeEvents).iterator();
            while (iterator.hasNext()) {
                DbActivityLogEvent e = (DbActivityLogEvent) iterator.next();
                // The event type is filtered in Java rather than in SQL, so rows of other types
                // are fetched but skipped.
                if (e.getEventType() == ActivityLogEventType.AWAKE) {
                    // Files are built with the folder "activityLog" and the delete flag set to
                    // false.
                    OpusActivityLogFile f = new OpusActivityLogFile(e.getFileName(), "activityLog", e.getId(), false);
                    logger.fine("Adding file to queue " + f);
                    // Queued at LOW priority.
                    uploadManager.enqueueFile(f, HighLowPriorityQueue.Priority.LOW);
                }

            }
        }
    }


}
