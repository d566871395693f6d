package app.notify.commands;

import com.eldalix.ttm.backend.app.tasks.commands.ParentStationCommandPlayer;
import com.eldalix.ttm.backend.app.tasks.commands.ParentStationCommandPlayerListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

/**
 * Tells each listener the captured player finished playing. Listeners receive the player object itself,
 * not a copy, and read its state when called.
 */
public final class ParentStationCommandNotifier implements SafeListener.SafeListenerCallback {
    private final ParentStationCommandPlayer player;

    public ParentStationCommandNotifier(ParentStationCommandPlayer parentStationCommandPlayer) {
        this.player = parentStationCommandPlayer;
    }

    @Override
    public final void invoke(Object object) {
        ParentStationCommandPlayer parentStationCommandPlayer = this.player;
        ((ParentStationCommandPlayerListener)object).onPlaybackFinished(parentStationCommandPlayer);
    }
}
