/*
 * Advertises this device on the local network for auto pairing through a DiscoveryManager. The
 * listener classes call the static startBroadcasting and stopBroadcasting, which keep the
 * broadcasting flag and the security code in step. createService assembles the advertised
 * parameters from the logged-in account, the hardware device id and the XMPP username.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.comm.discovery.DiscoveryManager;
import com.eldalix.ttm.backend.comm.discovery.DiscoveryManagerService;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.UUIDUtils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AutoPairingBroadcaster {

    public static final Logger logger = TMLog.getLogger(AutoPairingDevicesDiscoverer.class, Level.INFO);

    public String code = null;

    public DiscoveryManager discoveryManager;
    /**
     * discoveryManager and appSession start null and must be assigned before any listener calls
     * start or stop.
     */
    public AppSession appSession;

    public boolean broadcasting = false;
    public boolean enabled = false;

    public AutoPairingBroadcaster() {
        logger.fine("Init!");
    }

    public static void startBroadcasting(AutoPairingBroadcaster broadcaster) {
        if (broadcaster.broadcasting) return;

        // A new random code is made for each broadcast before createService runs, since
        // createService reads this.code. The flag is set only after the manager call returns.
        broadcaster.code = UUIDUtils.randomUuid();
        DiscoveryManagerService service = broadcaster.createService();

        broadcaster.discoveryManager.startBroadcasting(service);
        broadcaster.broadcasting = true;
    }

    public static void stopBroadcasting(AutoPairingBroadcaster broadcaster) {
        logger.fine("Start broadcasting myself!");
        if (!broadcaster.broadcasting) return;

        broadcaster.discoveryManager.stopBroadcasting();
        broadcaster.code = null;
        broadcaster.broadcasting = false;
    }

    public final DiscoveryManagerService createService () {
        final CloudAccount account = CloudAccount.getLoggedInAccount();
        final String deviceName = TTMonitorApp.getInstance().getHardwareDevice().getDeviceId();
        final String familyName = (account == null) ? null : account.getFamilyName();
        final String id = XmppLoginManager.getInstance().getUsername();
        final String type = TTMonitorApp.getInstance().monitorConfiguration.serviceType;
        final String code = this.code;

        HashMap<String, String> parameters = new HashMap<>();
        // The keys name, familyName, id and code are the ones
        // AutoPairingDevicesDiscoverer.onServiceFound reads. familyName is left out when no
        // account is logged in, and the discoverer then takes it as null.
        parameters.put("name", deviceName);

        if (familyName != null) {
            parameters.put("familyName", familyName);
        }

        parameters.put("id", id);
        parameters.put("code", code);

        return new DiscoveryManagerService("", type, id, parameters);
    }
}
