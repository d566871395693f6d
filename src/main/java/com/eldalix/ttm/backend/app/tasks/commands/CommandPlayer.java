/*
 * Plays a stored command's audio file on this device through an OggPlayer and passes the player's
 * progress and end events to the listener set through setListener. The constructor hooks this
 * class into the OggPlayer's listener holder and registers on the event bus, so any
 * CommandsDidChangeNotification stops playback. playCommand stops whatever is playing, loads the
 * file from the "audio" documents folder, and reports a start only after the file is set. The
 * command field holds the command now playing; it is cleared on finish, on stop and on a load
 * failure.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.OggPlayer;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.database.model.DbCommand;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CommandPlayer implements ManualRelease {

    public MainThreadListener<CommandPlayerListener> listeners = new MainThreadListener<>();

    public DbCommand command;
    public OggPlayer player;

    public CommandPlayer() {
        this.player = new OggPlayer();
        OggPlayer.AudioFilePlayerListener playerListener = new OggPlayer.AudioFilePlayerListener() {
            @Override
            public void onFinished() {
                // The command is cleared before listeners are told, so during onPlaybackFinished
                // this player already reports no current command.
                CommandPlayer.this.command = null;
                CommandPlayer.this.listeners.dispatch(l ->
                        l.onPlaybackFinished(CommandPlayer.this), false);
            }

            @Override
            public void onPosition(long millis) {
                CommandPlayer.this.listeners.dispatch(l ->
                        l.onPlaybackTimeUpdated(CommandPlayer.this, millis), false);
            }
        };
        // Store the listener in the slot matching the holder's current state.
        SafeListener listenerHolder = this.player.listeners;
        // While the holder is calling its listener, the new one goes to the pending slot so the
        // listener being called is not swapped out mid-call.
        if (listenerHolder.notifying) {
            listenerHolder.pendingListener = playerListener;
        } else {
            listenerHolder.listener = playerListener;
        }
        // Registration is what delivers CommandsDidChangeNotification to the private handler
        // below; without it, playback would continue after the commands change.
        MonitorComm.getEventBus().register(this);
    }

    @Subscribe
    private void handleCommandsDidChangeNotification(CommandsDidChangeNotification notification) {
        stopPlayback();
    }


    @ObjectiveCName("playCommand:")
    public void playCommand(@Nonnull DbCommand command) {
        // Stopping first ends any earlier command and clears the field, so at most one command
        // plays through this player.
        stopPlayback();
        File audioFile = FileManager.getInstance().getDocumentFile(command.getAudioFileName(), "audio");
        this.command = command;
        // A failure to set the file is printed and the command is dropped without playing.
        try {
            this.player.setFile(audioFile);
        } catch (Exception e) {
            e.printStackTrace();
            this.command = null;
            return;
        }
        player.play();
        this.listeners.dispatch(l -> l.onCommandStarted(CommandPlayer.this, command), false);
    }

    public long getPlaybackPosition() {
        // The position comes from the count of samples played, converted to milliseconds by the
        // player.
        return this.player.samplesToMillis(this.player.playedSamples);
    }

    public void stopPlayback() {
        // stop is only called on an active player; command is cleared either way.
        if (this.player.active) {
            this.player.stop();
        }
        this.command = null;
    }

    @ObjectiveCName("setListener:")
    public void setListener(@Nullable CommandPlayerListener listener) {
        SafeListener listenerHolder = this.listeners;
        // Same two-slot rule as in the constructor; passing null removes the listener.
        if (listenerHolder.notifying) {
            listenerHolder.pendingListener = listener;
        } else {
            listenerHolder.listener = listener;
        }
    }
}
