/*
 * Base for network status monitors, holding the current status, which starts as UNKNOWN, and a
 * multicast set of listeners. The static notifyListener hands one status to one listener, so it
 * can serve as the per-listener step of a broadcast.
 */
package com.eldalix.ttm.backend.core.network.status;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractNetworkStatusMonitor implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(AbstractNetworkStatusMonitor.class, Level.INFO);

    public MulticastListener<NetworkStatusMonitorListener> listeners = new MulticastListener<>();
    public NetworkStatus status = NetworkStatus.UNKNOWN;

    public static void notifyListener(NetworkStatus status, NetworkStatusMonitorListener listener) {
        listener.onStatusChanged(status);
    }

}
