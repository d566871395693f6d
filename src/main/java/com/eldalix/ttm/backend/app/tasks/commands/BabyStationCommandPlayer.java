/*
 * Plays stored commands at a peer's request and reports playback state back. Play requests and
 * stop messages arrive through the event bus given to the constructor. A play request looks up the
 * command by id, starts it and answers the request with the resulting state. When playback
 * finishes, the state is sent again through the communication provider. release unregisters from
 * both buses and frees the audio player.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.database.model.DbCommand;

import javax.annotation.Nonnull;

public class BabyStationCommandPlayer implements ManualRelease {
    /**
     * The j2objc annotation makes the translated Objective-C hold this field as a weak reference.
     */
    @Weak
    public CommunicationProvider communicationProvider;
    public CommandPlayer commandPlayer;
    public EventBus eventBus;

    public CommandsDao commandsDao = new CommandsDao();

    static {
        // Calls AudioManager.getInstance() once when the class is first initialized, before any
        // player is built.
        AudioManager.getInstance();
    }

    public BabyStationCommandPlayer(CommunicationProvider provider, EventBus eventBus) {
        provider.getJid().toFullJid();
        this.communicationProvider = provider;
        commandPlayer = new CommandPlayer();
        this.eventBus = eventBus;
        eventBus.register(this);
        commandPlayer.setListener(new CommandPlayerListener() {
            @Override
            public void onPlaybackTimeUpdated(@Nonnull CommandPlayer player, long position) {}

            @Override
            public void onPlaybackFinished(@Nonnull CommandPlayer player) {
                // Pushes an unsolicited state update so the peer learns that playback ended.
                publishState(BabyStationCommandPlayer.this);
            }

            @Override
            public void onCommandStarted(@Nonnull CommandPlayer player, @Nonnull DbCommand command) {}

        });
    }

    public static void publishState(BabyStationCommandPlayer instance) {
        Messages.CommandPlayerState playerState = instance.getPlayerState();
        instance.communicationProvider.sendMessage(playerState);
    }

    @Subscribe
    private void handlePlayCommandRequest(RpcRequests.PlayCommandRpcRequest request) {
        // An unknown id plays nothing and sends no response to the request.
        DbCommand command = commandsDao.findByCommandId(request.getCommandId());

        if (command != null) {
            commandPlayer.playCommand(command);

            // State is read right after playCommand, so it reflects the command just started.
            Messages.CommandPlayerState playerState = getPlayerState();
            request.response(new RpcResponses.PlayCommandRpcResponse(playerState));
        }
    }

    @Subscribe
    private void handleStopCommandMessage(Messages.StopCommandMessage message) {
        commandPlayer.stopPlayback();
    }

    @Override
    public void release() {
        eventBus.unregister(this);
        // The command player registers itself on the shared bus.
        MonitorComm.getEventBus().unregister(commandPlayer);
        // Frees the audio player after both unsubscriptions, so no further bus events reach it.
        commandPlayer.player.release();
    }

    public final Messages.CommandPlayerState getPlayerState() {
        // The command id is null when no command is loaded; the position comes from the command
        // player.
        String commandId = commandPlayer.command != null ? commandPlayer.command.getServerId() : null;
        return new Messages.CommandPlayerState(commandPlayer.player.active, commandPlayer.getPlaybackPosition(), commandId);
    }
}
