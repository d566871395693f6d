/*
 * Runs the parent station's video session. It asks the baby station over RPC to start sending
 * video or to start receiving the parent's broadcast, and it switches broadcasting on the direct
 * channel's platform. Incoming frames are counted for the condition meter, and flashlight and
 * condition changes are relayed to the ParentStationVideoListener set. A stop-broadcasting message
 * from the event bus switches broadcasting off and reports onVideoStopped. Work that needs WebRTC
 * goes through runWhenWebRtcReady, which queues it until onDirectConnectionEnabled(true). The
 * constructor registers on the event bus and with the channel's video listeners; release undoes
 * both, stops the fps timer and drops the queued tasks.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.app.tasks.stations.RemoteVideoListener;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcDirectChannel;
import com.eldalix.ttm.backend.app.utils.PosponedTask;
import com.eldalix.ttm.backend.app.video.FpsCounter;
import com.eldalix.ttm.backend.app.video.FpsTimerTask;
import com.eldalix.ttm.backend.app.video.VideoCondition;
import com.eldalix.ttm.backend.app.video.VideoConditionMeter;
import com.eldalix.ttm.backend.app.video.VideoConditionMeterListener;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

public class ParentStationVideo implements ManualRelease, RemoteVideoListener, DirectConnectionStateObserver {

	public static final Logger logger = TMLog.getLogger(ParentStationVideo.class, Level.FINE);

	public WeakMainThreadListener<ParentStationVideoListener> listeners = new WeakMainThreadListener<>();

	public ParentStationVideoFlashlight flashlight;

	public int frameCount;

	/**
	 * Whether video broadcasting is enabled or not.
	 */
	public boolean broadcasting = false;

	/**
	 * Set true only after a SUCCESS reply to startVideo, once the fps timer is running.
	 */
	public boolean videoStarted = false;

	/**
	 * Its fpsCounter gets a frame count from onVideoFrame and a timer from startVideo; its
	 * condition changes reach listeners through the constructor's relay.
	 */
	public VideoConditionMeter conditionMeter;

	@Weak
	public CommunicationProvider communicationProvider;

	/**
	 * Supplies video frames through videoListeners and the platform that turns broadcasting on and
	 * off.
	 */
	@Weak
	public WebRtcDirectChannel directChannel;

	/**
	 * Holds the last value given to onDirectConnectionEnabled. It starts false, so
	 * runWhenWebRtcReady queues everything until the first true.
	 */
	public boolean directConnectionEnabled = false;

	/**
	 * Guarded by synchronizing on the list itself. It is filled by runWhenWebRtcReady and emptied
	 * either when the connection comes up or by release.
	 */
	public final ArrayList<WhenWebRtcReadyTask> pendingTasks = new ArrayList<>();

	public ParentStationVideo(CommunicationProvider comProvider, WebRtcDirectChannel directChannel) {
		conditionMeter = new VideoConditionMeter();
		communicationProvider = comProvider;
		this.directChannel = directChannel;

		// The flashlight registers itself on the event bus in its constructor, so release must
		// unregister it as well as this object.
		flashlight = new ParentStationVideoFlashlight(comProvider);
		ParentStationVideoFlashlightListener flashlightListener = new ParentStationVideoFlashlightListener() {
			@Override
			public void onFlashlightStateChanged(@Nonnull ParentStationVideoFlashlightState state) {
				listeners.dispatch(listener -> listener.onFlashlightStateChanged(state), false);
			}
		};
		// While the SafeListener is notifying, the relay is parked in pendingListener instead of
		// replacing listener in the middle of a dispatch.
		SafeListener flashlightListeners = flashlight.listeners;
		if (flashlightListeners.notifying) {
			flashlightListeners.pendingListener = flashlightListener;
		} else {
			flashlightListeners.listener = flashlightListener;
		}

		VideoConditionMeterListener conditionListener = new VideoConditionMeterListener() {
			@Override
			public void onCondition(VideoCondition condition) {
				listeners.dispatch(listener -> listener.onVideoConditionChanged(condition), false);
			}
		};
		SafeListener conditionListeners = conditionMeter.listeners;
		if (conditionListeners.notifying) {
			conditionListeners.pendingListener = conditionListener;
		} else {
			conditionListeners.listener = conditionListener;
		}

		// Registration routes StopVideoBroadcastingMessage to handleStopVideoBroadcastingMessage,
		// and adding to videoListeners routes frames to onVideoFrame; release reverses both.
		MonitorComm.getEventBus().register(this);
		this.directChannel.videoListeners.addListener(this);
	}

	// region video

	public void startVideo(final StartVideoCallback callback) {

		// Before the RPC, the flashlight is reset to unavailable with intensity -1 and that is
		// published. Listeners then drop the previous session's flashlight while the reply is
		// pending.
		logger.fine("Start video...");

		this.flashlight.pending = false;
		this.flashlight.available = false;
		this.flashlight.enabled = false;
		this.flashlight.adjustable = false;
		this.flashlight.intensity = -1;
		this.flashlight.publishState();

		AbstractRpcRequest<PbComm.StartVideoBroadcastingRPCRequest, RpcResponses.StartVideoBroadcastingRpcResponse> request = new RpcRequests.StartVideoBroadcastingRpcRequest();
		request.setCallback(new IRpcRequestCallback() {
			@Override
			public void onFailure(RpcExeption exeption) {
				logger.severe("Start video RPC failed..." + exeption);
				CrashlyticsLogger.logException(new CrashlyticsException("Cannot start video", "rpc", null));
				callback.onFailed(StartVideoError.FAILED);
			}

			@Override
			public void onResponse(AbstractRpcResponse response) {

				RpcResponses.StartVideoBroadcastingRpcResponse castedResponse = (RpcResponses.StartVideoBroadcastingRpcResponse) response;
				logger.fine("Start video RPC success...");

				// Any other result calls neither callback method.
				switch (castedResponse.getResult()) {
					// A camera that is not available is reported to the caller as
					// CAMERA_NOT_AVAILABLE, with no timer started.
					case NOT_AVAILABLE:
						callback.onFailed(StartVideoError.CAMERA_NOT_AVAILABLE);
						break;
					case SUCCESS:
						// Success
						flashlight.handleVideoFlashlightState(castedResponse.getFlashlightState());

						// Start measuring frames per second
						FpsCounter fpsCounter = conditionMeter.fpsCounter;
						// Cancelling an earlier timer keeps two timers off the same counter. The
						// new one first runs FpsTimerTask after 1000 ms and then every 1000 ms.
						if (fpsCounter.timer != null) {
							fpsCounter.timer.cancel();
						}
						(fpsCounter.timer = new Timer()).schedule(new FpsTimerTask(fpsCounter), 1000L, 1000L);
						videoStarted = true;

						// Notify listener
						callback.onStarted();
						break;
				}
			}
		});
		this.communicationProvider.sendRpc(request);

		// The event is logged when the request is sent, whatever the reply turns out to be.
		AnalyticsEventLogger.getInstance().inbound.logEvent("feature_video_started", null);
	}

	// endregion

	///////////////////////////////////////////////////////////////////////////
	// BROADCASTING
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Disable video broadcasting to the WebRTC channel.
	 */
	public final void disableVideoBroadcasting() {
		// The guard makes repeated calls harmless: the platform is called only on a real change
		// from broadcasting to not broadcasting.
		if (broadcasting) {
			directChannel.platform.disableVideoBroadcasting();
			broadcasting = false;
		} else {
			logger.info("Try disableVideoBroadcasting even when video is not broadcasting. Do nothing.");
		}
	}

	/**
	 * Builds the same snapshot that publishState sends, from the flashlight's current fields, so a
	 * caller can read the state without waiting for a dispatch.
	 */
	public @Nonnull ParentStationVideoFlashlightState getFlashlightState() {
		return new ParentStationVideoFlashlightState(
			flashlight.pending,
			flashlight.available,
			flashlight.enabled,
			flashlight.adjustable,
			flashlight.intensity
		);
	}

	@Subscribe
	public void handleStopVideoBroadcastingMessage(Messages.StopVideoBroadcastingMessage message) {
		// Broadcasting is turned off before listeners hear onVideoStopped, so they see a stopped
		// broadcast when notified.
		disableVideoBroadcasting();
		listeners.dispatch(ParentStationVideoListener::onVideoStopped, false);
		AnalyticsEventLogger.getInstance().inbound.logEvent("feature_face_stopped_bs", null);
	}

	/**
	 * Start video broadcasting.
	 *
	 * @param callback Callback
	 */
	public void startVideoBroadcasting(final StartVideoBroadcastingCallback callback) {

		// Sends StartVideoReceiving; the reply decides whether the platform starts broadcasting. A
		// null callback is allowed on every path.
		logger.fine("Start video broadcasting...");
		AbstractRpcRequest<PbComm.StartVideoReceivingRPCRequest, RpcResponses.StartVideoReceivingRpcResponse> request = new RpcRequests.StartVideoReceivingRpcRequest();
		request.setCallback(new IRpcRequestCallback() {
			@Override
			public void onFailure(RpcExeption exeption) {

				logger.fine("Start video broadcasting - FAILED");

				// Notify parent
				if (callback != null) {
					callback.onFailed(StartVideoBroadcastingError.FAILED);
				}
			}

			@Override
			public void onResponse(AbstractRpcResponse response) {

				RpcResponses.StartVideoReceivingRpcResponse castedResponse = (RpcResponses.StartVideoReceivingRpcResponse) response;
				logger.fine("Start video broadcasting - SUCCESS");

				// ALREADY_RUNNING is reported and SUCCESS enables broadcasting; any other result
				// notifies nobody. The callback may be null on every path.
				switch (castedResponse.getResult()) {
					case ALREADY_RUNNING:
						if (callback != null) {
							callback.onFailed(StartVideoBroadcastingError.ALREADY_RUNNING);
						}
						break;
					case SUCCESS:

						// Enable broadcasting
						if (!broadcasting) {
							// The broadcasting flag stops a second SUCCESS from enabling the
							// platform twice.
							directChannel.platform.enableVideoBroadcasting();
							broadcasting = true;
						} else {
							logger.info("Try enableVideoBroadcasting when video is running. Do nothing.");
						}

						// Notify parent about the preview aspect ratio
						if (callback != null) {
							// The aspect ratio is reported even when broadcasting was already on.
							callback.onProgress(castedResponse.getPreviewAspectRatio());
						}

						break;
				}
			}
		});
		this.communicationProvider.sendRpc(request);

		// The analytics event is logged on sending, before any reply.
		AnalyticsEventLogger.getInstance().inbound.logEvent("feature_face_started", null);
	}

	public final void runWhenWebRtcReady(final Runnable runnable) {
		// The check and the add share the lock that onDirectConnectionEnabled holds while
		// draining, so a queued task is either drained there or released in release.
		synchronized (pendingTasks) {
			if (!this.directConnectionEnabled) {
				logger.fine("Not have WebRTC, delayed start!");
				// start arms the postponed task with a timeout of 9000;
				// onDirectConnectionEnabled(true) can run it earlier through runNow.
				WhenWebRtcReadyTask task = new WhenWebRtcReadyTask(runnable, 9000);
				pendingTasks.add(task);
				task.start();
				return;
			}
		}
		// With a direct connection, the runnable runs at once on the calling thread, outside the
		// lock.
		logger.fine("Has direct connection, video NOW!");
		runnable.run();
	}

	@Override
	public void onVideoFrame(@Nonnull Object frame) {
		// Counts frames on the fps counter that startVideo's timer task was given.
		conditionMeter.fpsCounter.frameCount++;
	}

	@Override
	public void onDirectConnectionEnabled(boolean enabled) {

		logger.fine("Direct connection enabled: " + enabled);
		// The flag is set before draining, so calls to runWhenWebRtcReady made after this point
		// run at once instead of queueing.
		directConnectionEnabled = enabled;

		if (enabled) {
			synchronized (pendingTasks) {
				// Every queued task runs through runNow in the order it was queued, then the list
				// is cleared. A false value leaves queued tasks waiting.
				for (WhenWebRtcReadyTask pendingTask : pendingTasks) {
					logger.fine("Task runNow because dc enabled: " + pendingTask);
					pendingTask.runNow();
				}
				pendingTasks.clear();
			}
		}
	}

	@Override
	public void release() {
		// The flashlight registered itself on the bus in its own constructor, so it is
		// unregistered here as well.
		MonitorComm.getEventBus().unregister(this);
		MonitorComm.getEventBus().unregister(flashlight);
		directChannel.videoListeners.removeListener(this);
		// Stops the fps timer that startVideo started.
		conditionMeter.fpsCounter.reset();
		synchronized (pendingTasks) {
			// Queued tasks are released without being run.
			for (WhenWebRtcReadyTask pendingTask : pendingTasks) {
				pendingTask.release();
			}
			pendingTasks.clear();
		}
	}

	/**
	 * A postponed runnable tied to the direct connection. Given a connection-enabled state, it
	 * runs at once through runNow and then releases itself; a disabled state leaves it waiting.
	 */
	public class WhenWebRtcReadyTask extends PosponedTask implements DirectConnectionStateObserver {

		public WhenWebRtcReadyTask(Runnable runnable, long timeout) {
			super(runnable, timeout);
		}

		@Override
		public void onDirectConnectionEnabled(boolean enabled) {
			logger.fine("Direct connection changed - run task now? " + enabled);
			if (enabled) {
				logger.fine("Connection enabled, run now!");
				this.runNow();
				this.release();
			}
		}
	}
}
