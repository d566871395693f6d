/*
 * Timer task that, on each run, tells every monitoring-time listener how many milliseconds have
 * passed since the session's startTime, e.g. 65000 after 65 seconds.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import java.util.TimerTask;

public class ActiveMonitoringSession$1 extends TimerTask {
	public final ActiveMonitoringSession session;

	public ActiveMonitoringSession$1(final ActiveMonitoringSession activeMonitoringSession) {
		this.session = activeMonitoringSession;
	}

	@Override
    public void run() {
        this.session.timeListeners.call(listener -> {
			ActiveMonitoringSession activeMonitoringSession = this.session;
			listener.onTimeUpdate(System.currentTimeMillis() - activeMonitoringSession.startTime);
		}, false);
	}
}
