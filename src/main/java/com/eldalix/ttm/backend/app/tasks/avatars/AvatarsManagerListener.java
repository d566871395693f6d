/*
 * Callback that is told when the set of stored avatars has changed.
 */
package com.eldalix.ttm.backend.app.tasks.avatars;

public interface AvatarsManagerListener {

    void onAvatarsChanged();
}
