/*
 * Receives the position updates and the finish event for playback of the editor's recorded audio,
 * on the main thread.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.j2objc.annotations.ObjectiveCName;

public interface CommandEditorPlayerListener {

    @ObjectiveCName("audioPlayerDidUpdateCurrentTime:")
    void onPlaybackTimeUpdated(long position);

    void onPlaybackFinished();
}
