package com.eldalix.ttm.backend.app;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiver;
import com.eldalix.ttm.backend.app.tasks.stations.battery.Battery;

/**
 * Referencing these singleton fields makes their classes initialize as soon as Singletons itself
 * is loaded.
 */
public class Singletons {

    public static final Battery battery = Battery.INSTANCE;
    public static final CloudAccountSyncManager cloudAccountSyncManager = CloudAccountSyncManager.instance;

    /**
     * Calling this loads the class and so initializes the singletons above; the pairing request receiver needs the
     * platform classes, so it is made here.
     */
    public static void init() {
        TTMonitorApp.getInstance().pairingRequestReceiver = new PairingRequestReceiver();

    }
}
