/*
 * Records one monitoring session as a database session row and an ordered series of events.
 * startNoisyPart and startSleepingPart set HIGH or LOW on a delayed state machine. Its listener
 * then creates an AWAKE event, whose Opus audio file is queued for high-priority upload, or a
 * SLEEPING event without a file. createEvent persists the new event, closes the previous one and
 * broadcasts an update carrying both events and an order number. addAudioData writes only into the
 * current event's file, and finish stops the timers, closes the last event and queues the session
 * save.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.dao.AbstractDao;
import com.eldalix.ttm.backend.app.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.EventState;
import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.eldalix.ttm.backend.app.utils.HighLowPriorityQueue;
import com.eldalix.ttm.backend.app.utils.PosponedTask;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.database.model.DbActivityLogSession;
import com.yahoo.squidb.sql.Property;

import java.util.Arrays;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActiveMonitoringSession implements ManualRelease {

	public static final Logger LOG = TMLog.getLogger(ActiveMonitoringSession.class, Level.INFO);

	public interface EventWithDataReadyListener {

	}

	public interface ActivityLogUpdateListener {
		void onEventStarted(CurrentActivityLogEvent event);
		void onUpdateMessage(Messages.ActivityLogUpdateMessage msg);
	}

	public interface MonitoringTimeUpdateListener {
		void onTimeUpdate(long monitoringTime);
	}

	/**
	 * Static, so every session shares one DAO.
	 */
	public static ActivityLogSessionDao sessionDao = new ActivityLogSessionDao();

	public final ActivityLogFileUploadManager uploadManager;
	public final CloudCodeQueue cloudQueue;
	public CurrentActivityLogEvent currentEvent;
	/**
	 * Order number given to the next event and sent with its update message; it goes up by one per
	 * created event.
	 */
	public int updateCount;
	/**
	 * Wall-clock milliseconds at construction; event start offsets, time updates and the session
	 * duration are all measured from it.
	 */
	public long startTime;

	public boolean active = false;

	public final DelayedLowStateMachine stateMachine = new DelayedLowStateMachine(5000);
	public MainThreadListener<MonitoringTimeUpdateListener> timeListeners = new MainThreadListener<>();
	public MainThreadListener<ActivityLogUpdateListener> updateListeners = new MainThreadListener<>();
	public Timer timer = new Timer();

	public DbActivityLogSession dbSession;

	/**
	 * The session row is persisted first, so it has a row id before any event stores that id as
	 * its sessionId.
	 */
	public ActiveMonitoringSession(String monitoringId, ActivityLogFileUploadManager uploadManager, CloudCodeQueue cloudQueue) {
		this.uploadManager = uploadManager;
		this.cloudQueue = cloudQueue;
		startTime = System.currentTimeMillis();
		dbSession = new DbActivityLogSession();
		dbSession.set(DbActivityLogSession.isComplete, false);
		dbSession.set(DbActivityLogSession.structureUploaded, false);
		dbSession.set(DbActivityLogSession.version, 1);
		dbSession.set(DbActivityLogSession.monitoringId, monitoringId);
		sessionDao.database.persist(dbSession);

		DelayedLowStateMachine.Listener stateListener = state -> {
			if (state == EventState.HIGH) {
				ActivityLogEventType type = ActivityLogEventType.AWAKE;
				// Takes the same lock as addAudioData and finish, so audio writes and finishing
				// cannot interleave with creating and swapping the current event.
				synchronized (ActiveMonitoringSession.this) {
					LOG.fine("Start noisy part internal");
					// A state change after finish throws IllegalStateException here.
					Preconditions.checkState(!ActiveMonitoringSession.this.isFinished(), "Cannot update already finished session");
					CurrentActivityLogEvent event = ActiveMonitoringSession.this.createEvent(type);
					currentEvent = event;
					Preconditions.checkState(event.file != null);

					// The file is queued for high-priority upload right away, while audio is still
					// being written to it.
					uploadManager.enqueueFile(currentEvent.file, HighLowPriorityQueue.Priority.HIGH);

					Runnable notifyListeners = () -> ActiveMonitoringSession.this.updateListeners.call(listener -> listener.onEventStarted(event), false);
					if (event.file != null && event.event.getEventType() == type) {
						// Listeners hear of an AWAKE event only after the postponed delay;
						// finishCurrentEvent runs the task at once if it is still pending, so
						// short events are still reported.
						event.postponedTask = new PosponedTask(notifyListeners, 5000);
						// When a sample of the file is uploaded, the reported name is stored on
						// the event.
						AbstractActivityLogFile.SampleMp3UploadListener sampleListener = fileName -> {
							event.setFileName(fileName);
						};
						SafeListener sampleListeners = event.file.sampleListeners;
						// While the holder is dispatching, the new listener goes into
						// pendingListener instead of replacing listener.
						if (sampleListeners.notifying) {
							sampleListeners.pendingListener = sampleListener;
						} else {
							sampleListeners.listener = sampleListener;
						}
					}
				}
			} else if (state == EventState.LOW) {
				synchronized (ActiveMonitoringSession.this) {
					LOG.fine("Start sleeping part internal");
					Preconditions.checkState(!ActiveMonitoringSession.this.isFinished(), "Cannot update already finished session");

					// SLEEPING events carry no file and are announced at once.
					CurrentActivityLogEvent sleepingEvent = createEvent(ActivityLogEventType.SLEEPING);
					currentEvent = sleepingEvent;
					updateListeners.call(listener -> listener.onEventStarted(sleepingEvent), false);
				}
			}
		};
		SafeListener stateListeners = stateMachine.listeners;
		if (stateListeners.notifying) {
			stateListeners.pendingListener = stateListener;
		} else {
			stateListeners.listener = stateListener;
		}
	}

	/**
	 * Bundles the session row, the current event and the update count into one response.
	 */
	public RpcResponses.ActivitityLogRpcResponse toRpcResponse() {
		return new RpcResponses.ActivitityLogRpcResponse(sessionDao.toProtobuf(dbSession), currentEvent.toProtoEvent(), updateCount);
	}

	/**
	 * Marks the current event complete with its duration and persists it; currentEvent itself is
	 * left set, and createEvent clears it.
	 */
	public final void finishCurrentEvent() {
		CurrentActivityLogEvent event = currentEvent;
		if (event == null) {
			return;
		}
		long currentTimeMillis = System.currentTimeMillis();
		event.event.set(DbActivityLogEvent.duration, currentTimeMillis - event.startTime);
		event.event.set(DbActivityLogEvent.isComplete, true);
		CurrentActivityLogEvent.eventDao.database.persist(event.event);
		AbstractActivityLogFile file = event.file;
		if (file != null) {
			// Closing the writer marks the file finished, so its reading thread can drain it and
			// stop; clearing event.file stops addAudioData from writing to it and keeps a repeat
			// call away from closeWriter, which throws on a finished file.
			file.closeWriter();
			event.file = null;
		}
		PosponedTask postponedTask = event.postponedTask;
		// Runs a still-pending notification now, so listeners hear of the event even when it ended
		// before the delay.
		if (postponedTask != null && postponedTask.isPending()) {
			event.postponedTask.runNow();
		}
	}

	/**
	 * Only requests the state; the event is created by the state listener.
	 */
	public void startNoisyPart() {
		stateMachine.setState(EventState.HIGH);
	}

	public void startSleepingPart() {
		stateMachine.setState(EventState.LOW);
	}

	/**
	 * Audio is stored only while the current event has a file, that is during an AWAKE event.
	 */
	public synchronized void addAudioData(byte[] data, long length) {
		// Only the first length bytes are copied, e.g. 960 bytes of data with length 320 give a
		// 320-byte packet; a length past the end of the array pads with zeros.
		CurrentActivityLogEvent event = currentEvent;
		if (event != null && event.file != null) {
			event.file.processData(Arrays.copyOf(data, (int) length));
		}
	}

	/**
	 * Stops the monitoring time, ends the current event, marks the session complete with its
	 * duration and queues the session's upload.
	 */
	public synchronized void finish() {
		// Timer.cancel is permanent, so this session's timer cannot be scheduled again; once
		// isComplete is set, later state changes fail their precondition.
		stateMachine.cancelTimer();
		timer.cancel();
		finishCurrentEvent();
		dbSession.set(DbActivityLogSession.isComplete, true);
		dbSession.set(DbActivityLogSession.duration, System.currentTimeMillis() - startTime);
		sessionDao.database.persist(dbSession);
		// The save item is queued with a null callback.
		cloudQueue.enqueue(ActivityLogCloudCode.createSaveActivityLogItem(dbSession, null));
	}

	public void updateAvatarId(Long avatarId) {
		dbSession.set(DbActivityLogSession.avatarId, avatarId);
		sessionDao.database.persist(dbSession);
	}

	public boolean isFinished() {
		// Reads the isComplete flag, which is false from construction until finish.
		Preconditions.checkState(dbSession != null);

		return dbSession.get(DbActivityLogSession.isComplete);
	}

	/**
	 * The order matters. The new event is persisted first, so its row id can key the audio file.
	 * Then the previous event is closed, and the update message carries the previous and new
	 * events with the current count. Then the previous event's postponed task is released and
	 * currentEvent is cleared, and the caller stores the returned event. Example: the first call
	 * sends (null, new, 0) and leaves updateCount at 1.
	 */
	public final CurrentActivityLogEvent createEvent(ActivityLogEventType type) {
		LOG.fine("Create new AL event " + type);
		DbActivityLogSession session = dbSession;
		long timeFromStartInMillis = System.currentTimeMillis() - startTime;
		int updateCount = this.updateCount;
		ActivityLogEventType state = type;

		AbstractDao eventDao = CurrentActivityLogEvent.eventDao;
		DbActivityLogEvent event = new DbActivityLogEvent();
		event.set(DbActivityLogEvent.eventType, state.name());
		event.set(DbActivityLogEvent.start, timeFromStartInMillis);
		event.set(DbActivityLogEvent.sessionId, session.getRowId());
		event.set(DbActivityLogEvent.fileRelatedLength, 0L);
		event.set(DbActivityLogEvent.eventOrder, updateCount);
		if (state == ActivityLogEventType.AWAKE) {
			// Only AWAKE events get a file name, built from the logged-in account's username, the
			// session's monitoringId and "al-audio".
			String accountId = CloudAccount.getLoggedInAccount().getUsername();
			String sessionMonitoringId = session.getMonitoringId();
			String fileName = new ActivityLogFile(accountId, sessionMonitoringId, "al-audio").buildFileName();
			event.set(DbActivityLogEvent.fileName, fileName);
		} else {
			event.set((Property) DbActivityLogEvent.fileName, (Object) null);
		}
		eventDao.database.persist(event);
		// The event's row id is passed in so the file's onFinished can flag this row as uploaded.
		OpusActivityLogFile file = (state == ActivityLogEventType.AWAKE) ? new OpusActivityLogFile(event.getFileName(), "activityLog", event.getRowId(), true) : null;
		CurrentActivityLogEvent toReturn = new CurrentActivityLogEvent(timeFromStartInMillis, event, file);
		LOG.fine("Sending update number: " + updateCount);
		finishCurrentEvent();
		// Built before currentEvent is cleared, so it still names the previous event.
		Messages.ActivityLogUpdateMessage msg = new Messages.ActivityLogUpdateMessage(currentEvent != null ? currentEvent.toProtoEvent() : null, toReturn.toProtoEvent(), updateCount);
		updateListeners.call(listener -> listener.onUpdateMessage(msg), false);

		if (currentEvent != null) {
			if (currentEvent.postponedTask != null) {
				// Releases the previous event's postponed task after finishCurrentEvent has
				// already run it if it was pending.
				currentEvent.postponedTask.release();
			}
			currentEvent = null;
		}
		this.updateCount++;
		return toReturn;
	}
}
