/*
 * Callbacks from ParentStationCommandPlayer for a command played on the remote device: finished,
 * elapsed playing time in milliseconds, and started. The start callback comes only when the
 * command is found locally, and finished also follows a failed start.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.database.model.DbCommand;

import javax.annotation.Nonnull;

public interface ParentStationCommandPlayerListener {

    @ObjectiveCName("commandPlayerDidFinishPlaying:")
    void onPlaybackFinished(@Nonnull ParentStationCommandPlayer sender);

    @ObjectiveCName("commandPlayer:didUpdatePlayingTime:")
    void onPlaybackTimeUpdated(@Nonnull ParentStationCommandPlayer sender, long millis);

    @ObjectiveCName("commandPlayer:didStartPlayingCommand:")
    void onCommandStarted(@Nonnull ParentStationCommandPlayer sender, @Nonnull DbCommand command);
}
