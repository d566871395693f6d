/*
 * Receives stationsToConnect changes as lists of removed and added indexes. Both lists are empty
 * when the listener should simply re-read the whole list.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public interface BabyStationsDiscovererListener {

    @ObjectiveCName("babyStationsDiscovererDidUpdateDevices:addedIndexes:removedIndexes:")
    void didUpdateDevices(@Nonnull BabyStationsDiscoverer discoverer, @Nonnull ArrayList<Integer> addedIndexes, @Nonnull ArrayList<Integer> removedIndexes);
}
