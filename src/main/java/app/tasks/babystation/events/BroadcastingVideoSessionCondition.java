/*
 * Stateless session filter that accepts a BabyToParentSession only when its broadcastingVideo flag
 * is set.
 */
package app.tasks.babystation.events;

import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyToParentSession;

public final class BroadcastingVideoSessionCondition implements BabyStation.SessionCondition {
    /**
     * Shared single instance; the constructor is private, so callers use this instead of creating
     * new ones.
     */
    public static final BroadcastingVideoSessionCondition INSTANCE = new BroadcastingVideoSessionCondition();

    @Override
    public final boolean test(BabyToParentSession session) {
        return session.broadcastingVideo;
    }

    private BroadcastingVideoSessionCondition() {}
}
