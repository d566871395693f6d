/*
 * Callback interface that receives a NetworkStatus through onStatusChanged.
 */
package com.eldalix.ttm.backend.core.network.status;

public interface NetworkStatusMonitorListener {
    void onStatusChanged(NetworkStatus status);
}
