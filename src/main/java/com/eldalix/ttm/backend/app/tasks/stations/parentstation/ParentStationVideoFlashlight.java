/*
 * Keeps the parent side's copy of the baby station's flashlight state and republishes it. Enable
 * and disable mark it pending, publish, and send a SetVideoFlashlightMessage. A
 * VideoFlashlightState, either from the event bus or passed straight in by the RPC callbacks,
 * clears pending, copies the reported values and publishes again. Every publish sends listeners a
 * fresh ParentStationVideoFlashlightState snapshot.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

public class ParentStationVideoFlashlight implements ManualRelease {

	public MainThreadListener<ParentStationVideoFlashlightListener> listeners = new MainThreadListener<>();

	@Weak
	public CommunicationProvider communicationProvider;

	public boolean available;
	public boolean enabled;
	public boolean adjustable;
	/**
	 * -1 is the value set at construction and by the reset in ParentStationVideo.startVideo,
	 * before any state has been reported.
	 */
	public float intensity;
	/**
	 * True from enable or disable until the next reported state.
	 */
	public boolean pending;

	public ParentStationVideoFlashlight(CommunicationProvider protocolProvider) {

		this.available = false;
		this.enabled = false;
		this.adjustable = false;
		this.intensity = -1;
		this.pending = false;

		this.communicationProvider = protocolProvider;
		// Registration lets broadcast VideoFlashlightState messages reach
		// handleVideoFlashlightState; ParentStationVideo.release unregisters this object.
		MonitorComm.getEventBus().register(this);
	}

	/** Asks the baby station to turn its flashlight on (-1 keeps its intensity); pending until it answers. */
	public void enable() { pending = true; publishState(); communicationProvider.sendMessage(new Messages.SetVideoFlashlightMessage(true, -1)); }

	/**
	 * The same sequence as enable with false. The pending state is published before the message is
	 * sent, so listeners can show the change in progress.
	 */
	public void disable() { pending = true; publishState(); communicationProvider.sendMessage(new Messages.SetVideoFlashlightMessage(false, -1)); }

	/**
	 * The snapshot is built before dispatch, so listeners see the field values from this moment.
	 */
	public final void publishState() {
		ParentStationVideoFlashlightState state = new ParentStationVideoFlashlightState(
			this.pending,
			this.available,
			this.enabled,
			this.adjustable,
			this.intensity
		);
		listeners.dispatch(listener -> listener.onFlashlightStateChanged(state), false);
	}

	@Subscribe
	public void handleVideoFlashlightState(Messages.VideoFlashlightState message) {
		// Any reported state ends the pending request, whether or not it matches what was asked
		// for.
		pending = false;
		available = message.isAvailable();
		enabled = message.isEnabled();
		adjustable = message.isAdjustable();
		intensity = message.getIntensity();
		this.publishState();
	}
}
