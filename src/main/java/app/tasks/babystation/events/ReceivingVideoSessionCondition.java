/*
 * Stateless session filter that accepts a BabyToParentSession only when its receivingVideo flag is
 * set.
 */
package app.tasks.babystation.events;

import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyToParentSession;

public final class ReceivingVideoSessionCondition implements BabyStation.SessionCondition {
    /**
     * Single shared instance, since the private constructor blocks other instantiation and the
     * test keeps no state.
     */
    public static final ReceivingVideoSessionCondition INSTANCE = new ReceivingVideoSessionCondition();

    @Override
    public final boolean test(BabyToParentSession session) {
        return session.receivingVideo;
    }

    private ReceivingVideoSessionCondition() {}
}
