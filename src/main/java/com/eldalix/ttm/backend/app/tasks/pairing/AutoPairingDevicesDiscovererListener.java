/*
 * Callbacks through which AutoPairingDevicesDiscoverer reports changes to its devices list.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface AutoPairingDevicesDiscovererListener {

    @ObjectiveCName("autoPairingDevicesDiscovererDidUpdateDevicesWithDiscoverer:")
    void onDevicesUpdated(@Nonnull AutoPairingDevicesDiscoverer discoverer);

    /**
     * index is the device's position in the list just before it was removed.
     */
    @ObjectiveCName("autoPairingDevicesDiscovererDidRemoveDeviceWithDiscoverer:index:")
    void onDeviceRemoved(@Nonnull AutoPairingDevicesDiscoverer discoverer, int index);

    /**
     * New devices are inserted at position 0.
     */
    @ObjectiveCName("autoPairingDevicesDiscovererDidAddDeviceWithDiscoverer:")
    void onDeviceAdded(@Nonnull AutoPairingDevicesDiscoverer discoverer);
}
