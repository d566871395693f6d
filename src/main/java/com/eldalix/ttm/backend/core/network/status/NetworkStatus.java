/*
 * Lists the network states; isAvailable is true only for WIFI_AVAILABLE and CELLULAR_AVAILABLE.
 */
package com.eldalix.ttm.backend.core.network.status;

public enum NetworkStatus {
    UNKNOWN,
    NOT_AVAILABLE,
    WIFI_AVAILABLE,
    CELLULAR_AVAILABLE;

    public Boolean isAvailable() {
        return this == CELLULAR_AVAILABLE || this == WIFI_AVAILABLE;
    }
}
