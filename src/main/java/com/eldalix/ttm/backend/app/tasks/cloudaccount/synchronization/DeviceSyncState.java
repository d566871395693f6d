/*
 * Holds per-item sync flags from getSyncState; synchronizeWhenNeeded synchronizes each item whose
 * flag is false.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization;

import java.util.HashMap;

public class DeviceSyncState {

    public HashMap<CloudAccountSyncItem, Boolean> itemStates;

    public DeviceSyncState(HashMap<CloudAccountSyncItem, Boolean> itemStates) {
        this.itemStates = itemStates;
    }
}
