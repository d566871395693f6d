/*
 * Callbacks from CommandPlayer for the end of playback, the elapsed playing time in milliseconds,
 * and the start of a given command; each one passes the sending player.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.database.model.DbCommand;

import javax.annotation.Nonnull;

public interface CommandPlayerListener {

    @ObjectiveCName("commandPlayerDidFinishPlaying:")
    void onPlaybackFinished(@Nonnull CommandPlayer sender);

    @ObjectiveCName("commandPlayer:dodUpdatePlayingTime:")
    void onPlaybackTimeUpdated(@Nonnull CommandPlayer sender, long millis);

    @ObjectiveCName("commandPlayer:didStartPlayingCommand:")
    void onCommandStarted(@Nonnull CommandPlayer sender, @Nonnull DbCommand command);
}
