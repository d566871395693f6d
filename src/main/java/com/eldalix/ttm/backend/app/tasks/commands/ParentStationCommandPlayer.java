/*
 * Controls command playback on a remote device through the communication provider, and mirrors
 * that device's state here for listeners. playCommand sends a play request and enters STARTING.
 * The reply's player state, and any CommandPlayerState message on the event bus, go through
 * handleCommandPlayerStateMessage. That handler sets PLAYING, back-dates a start time by the
 * reported position, and starts a one-second timer. On each tick, updateProgress runs on the main
 * thread and reports elapsed time until the command's duration is reached, then finishes. A
 * not-playing message, stop and release all reset through resetState, which cancels the timer and
 * clears command and start time.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.database.model.DbCommand;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;

import pb.PbComm;

public class ParentStationCommandPlayer implements ManualRelease {

    /**
     * STARTING covers the time between sending a play request and handling its reply; state begins
     * as null, not STOPPED.
     */
    public enum State {
        PLAYING,
        STOPPED,
        STARTING
    }

    public WeakMainThreadListener<ParentStationCommandPlayerListener> listeners = new WeakMainThreadListener<>();

    public EventBus eventBus;
    @Weak
    public CommunicationProvider communicationProvider;
    public CommandsDao commandsDao = new CommandsDao();
    /**
     * A wall-clock time in milliseconds, back-dated so that now minus startTime equals the remote
     * playing position.
     */
    public Long startTime;
    public java.util.Timer timer;

    public State state;
    public DbCommand command;

    public ParentStationCommandPlayer(CommunicationProvider communicationProvider, XmppDevice device,
                                      EventBus eventBus) {
        this.communicationProvider = communicationProvider;
        device.isMyDevice();
        this.eventBus = eventBus;
        // Registration delivers Messages.CommandPlayerState to the private handler below; release
        // undoes it.
        eventBus.register(this);
    }

    @Subscribe
    private void handleCommandPlayerStateMessage(Messages.CommandPlayerState message) {
        if (message.isPlaying()) {
            this.state = State.PLAYING;
            {
                // Example: a reported position of 3,000 at clock 100,000 gives a startTime of
                // 97,000, so later ticks count the 3,000 already played.
                this.startTime = System.currentTimeMillis() - message.getCurrentTime();
            }
            {
                String commandId = message.getCommandId();
                // An id not found locally leaves command null. Then no start is reported, the
                // capped progress is 0, and the first tick ends playback.
                this.command = commandId != null ? this.commandsDao.findByCommandId(commandId) : null;
            }
            // The timer is created only when absent, so repeated PLAYING messages update time and
            // command without adding timers.
            if (this.timer == null) {
                this.timer = new Timer();
                // The task runs on the timer's own thread and hands the work to the main thread;
                // the first tick is immediate, then one every 1,000 ms.
                this.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PlatformThreading.runOnMainThread(() -> ParentStationCommandPlayer.this.updateProgress());
                    }
                }, 0, 1000);
            }
            this.listeners.dispatch(l -> {
                if (this.command != null) {
                    l.onCommandStarted(this, this.command);
                }
            }, false);
        } else {
            // A not-playing message always resets and reports finished, even when already stopped.
            resetState();
            this.listeners.dispatch(l -> l.onPlaybackFinished(this), false);
        }
    }

    public final void resetState() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
        this.state = State.STOPPED;
        this.command = null;
        this.startTime = null;
    }

    @ObjectiveCName("playCommand:with:")
    public void playCommand(@Nonnull DbCommand command, @Nonnull ErrorCallback callback) {
        // Asking for the command already playing sends nothing and succeeds at once. While it is
        // still STARTING, this callback is never called; the first request's callback reports the
        // outcome.
        if ((this.state == State.PLAYING || this.state == State.STARTING) && command.equals(this.command)) {
            if (this.state == State.PLAYING) {
                callback.onError(null);
            }
            return;
        }
        // State and command are set before sending, so the reply handlers can tell whether this
        // start is still current.
        this.state = State.STARTING;
        this.command = command;
        AbstractRpcRequest<PbComm.PlayCommandRpcRequest, RpcResponses.PlayCommandRpcResponse> request =
                new RpcRequests.PlayCommandRpcRequest(command.getServerId());
        final ParentStationCommandPlayer self = this;
        request.setCallback(new IRpcRequestCallback() {
            @Override
            public void onResponse(AbstractRpcResponse response) {
                RpcResponses.PlayCommandRpcResponse commandResponse = (RpcResponses.PlayCommandRpcResponse) response;
                // Ignore if we cancelled starting playback during response receiving.
                if (ParentStationCommandPlayer.this.state != State.STARTING) {
                    return;
                }
                // The reply carries the remote player state, applied exactly as a pushed state
                // message would be before success is reported.
                ParentStationCommandPlayer.this.handleCommandPlayerStateMessage(commandResponse.getPlayerState());
                callback.onError(null);
            }

            @Override
            public void onFailure(RpcExeption e) {
                // Failure resets to STOPPED and reports playback finished even though it never
                // began, unless a newer request or a stop has since replaced this start.
                if (self.state != State.STARTING || self.command != command) {
                    callback.onError(e);
                    return;
                }
                self.command = null;
                self.state = State.STOPPED;
                self.listeners.dispatch(l -> l.onPlaybackFinished(self), false);
                callback.onError(e);
            }
        });
        // The analytics event is logged once the request is sent, before any reply.
        this.communicationProvider.sendRpc(request);

        // Log analytics event.
        AnalyticsEventLogger.getInstance().inbound.logEvent("feature_command_played", null);
    }

    public void updateProgress() {
        // Elapsed time capped at the command's duration; e.g. 5,400 elapsed for a 5,000 duration
        // gives 5,000. With no start time nothing is reported; with no command the value is 0.
        if (this.startTime == null) {
            return;
        }
        long progressTime = this.startTime == null ? 0 :
                Math.min(System.currentTimeMillis() - this.startTime,
                        this.command == null ? 0 : this.command.getAudioDuration());
        // Thanks to the cap, equality catches any elapsed time at or past the duration.
        if (progressTime == (this.command != null ? this.command.getAudioDuration() : 0)) {
            // Update to stopped state before delivering progress notification.
            resetState();
            this.listeners.dispatch(l -> l.onPlaybackFinished(ParentStationCommandPlayer.this), false);
        } else {
            this.listeners.dispatch(l ->
                    l.onPlaybackTimeUpdated(ParentStationCommandPlayer.this,
                            progressTime), false);
        }
    }

    public void stop() {
        // Because state starts as null, stop before any state message still resets and sends the
        // stop message.
        if (this.state == State.STOPPED) {
            return;
        }
        // Update to stopped state before sending message.
        resetState();
        Messages.StopCommandMessage message = new Messages.StopCommandMessage();
        this.communicationProvider.sendMessage(message);
    }

    @Override
    public void release() {
        // Unregistering first means no state message can restart the timer after the reset.
        eventBus.unregister(this);
        // Cancels the progress timer.
        resetState();
    }
}
