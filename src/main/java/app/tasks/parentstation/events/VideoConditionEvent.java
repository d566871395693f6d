/*
 * Delivers one VideoCondition to a ParentStationVideoListener through onVideoConditionChanged when
 * invoke is called with that listener.
 */
package app.tasks.parentstation.events;

import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationVideoListener;
import com.eldalix.ttm.backend.app.video.VideoCondition;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class VideoConditionEvent implements SafeListener.SafeListenerCallback {
    private final VideoCondition condition;

    @Override
    public final void invoke(Object listener) {
        VideoCondition condition = this.condition;
        ((ParentStationVideoListener) listener).onVideoConditionChanged(condition);
    }

    public VideoConditionEvent(VideoCondition condition) {
        this.condition = condition;
    }
}
