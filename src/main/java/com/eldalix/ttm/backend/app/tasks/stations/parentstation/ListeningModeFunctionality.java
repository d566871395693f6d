/*
 * Holds the parent station's listening-mode state: whether listening is enabled, which the two RPC
 * reply handlers switch, and the last listening voice level. notifyListener pushes the stored
 * level to one given listener.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.logging.Level;

/**
 * Listening mode functionality is responsable for listening mode requests.
 */
public class ListeningModeFunctionality implements ManualRelease {

    static {
        TMLog.getLogger(ListeningModeFunctionality.class, Level.INFO);
    }

    @Weak
    public CommunicationProvider communicationProvider;

    public double listeningVoiceLevel;
    public boolean listeningEnabled = false;

    public WeakMainThreadListener<ListeningModeListener> listeners = new WeakMainThreadListener<>();

    public ListeningModeFunctionality(CommunicationProvider communicationProvider) {
        this.communicationProvider = communicationProvider;
    }

    /**
     * The listener must be non-null. It is called synchronously on the calling thread, not through
     * the listeners dispatcher.
     */
    public void notifyListener(ListeningModeListener listener) {
        listener.onVoiceLevelChanged(listeningVoiceLevel);
    }

    public interface ListeningModeListener {
        void onVoiceLevelChanged(double voiceLevel);
    }
}
