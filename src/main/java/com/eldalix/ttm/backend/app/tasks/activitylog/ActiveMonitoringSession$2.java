/*
 * Wraps a queued cloud function call. On error, it puts the same item back on the session's cloud
 * queue for another attempt, before the item's own callback runs. In every case it then passes the
 * result and the error on to that callback.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public class ActiveMonitoringSession$2 implements IParseFunctionCallback {
	public final ActiveMonitoringSession session;
	public final CloudCodeQueue.Item item;

	public ActiveMonitoringSession$2(final ActiveMonitoringSession activeMonitoringSession, final CloudCodeQueue.Item item) {
		this.session = activeMonitoringSession;
		this.item = item;
	}

	@Override
    public void onResult(final JSONObject object, final ParseException e) {
        if (e != null) {
			this.session.cloudQueue.enqueue(this.item);
		}
		this.item.callback.onResult(object, e);
	}
}
