/*
 * Per-session action that cancels pending errors on each ParentToBabySession it is applied to,
 * through that session's errorManager.
 */
package app.tasks.parentstation.events;

import com.eldalix.ttm.backend.app.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession;

public final class ParentToBabySessionCloser implements AbstractStation.EachConnectedCallback {
    public static final ParentToBabySessionCloser INSTANCE = new ParentToBabySessionCloser();

    @Override
    public final void accept(Object session) {
        ((ParentToBabySession) session).errorManager.cancelPendingErrors();
    }

    private ParentToBabySessionCloser() {}
}
