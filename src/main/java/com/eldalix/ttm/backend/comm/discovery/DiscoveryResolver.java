/*
 * Callbacks that are told when a discovered service appears or disappears.
 */
package com.eldalix.ttm.backend.comm.discovery;

public interface DiscoveryResolver {
    void onServiceFound(DiscoveryManagerService service);

    void onServiceLost(DiscoveryManagerService service);
}
