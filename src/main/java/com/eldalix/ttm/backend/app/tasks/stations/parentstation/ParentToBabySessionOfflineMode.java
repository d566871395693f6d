/*
 * Keeps the communication provider and two multicast listener lists for the offline-mode session
 * with the baby station. Its logger is also used by OfflineModeCallback. The static
 * saveStationState hands a ParentStationState builder to one given listener to fill in.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import pb.PbAppState;

/**
 * Helps sending offline mode RPC to BS.
 */
public class ParentToBabySessionOfflineMode implements ManualRelease {

	/**
	 * Used to get info about station.
	 */
	public interface SaveStationStateListener {
		/**
		 * Implementations write their station data into the builder they are given; nothing is
		 * returned.
		 */
		void onSaveStationState(PbAppState.ParentStationState.Builder builder);
	}

	/**
	 * Declares no methods.
	 */
	public interface WentOnlineListener {

	}

	///////////////////////////////////////////////////////////////////////////
	// CONSTANTS AND VARIABLES
	///////////////////////////////////////////////////////////////////////////

	public static final Logger logger = TMLog.getLogger(ParentToBabySessionOfflineMode.class, Level.INFO);

	public MulticastListener<SaveStationStateListener> saveStationStateListeners = new MulticastListener<>();
	public MulticastListener<WentOnlineListener> wentOnlineListeners = new MulticastListener<>();

	@Weak
	public CommunicationProvider communicationProvider;

	public ParentToBabySessionOfflineMode(CommunicationProvider communicationProvider) {
		this.communicationProvider = communicationProvider;
	}

	/**
	 * Only the listener passed in is called, synchronously; saveStationStateListeners is not used
	 * here. A null listener throws NullPointerException.
	 */
	public static void saveStationState(PbAppState.ParentStationState.Builder builder, SaveStationStateListener listener) {
		listener.onSaveStationState(builder);
	}

}
