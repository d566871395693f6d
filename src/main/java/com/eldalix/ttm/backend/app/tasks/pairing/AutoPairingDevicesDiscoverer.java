package com.eldalix.ttm.backend.app.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.tasks.xmpp.RosterChangedListener;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.app.utils.Throttler;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.discovery.DiscoveryManager;
import com.eldalix.ttm.backend.comm.discovery.DiscoveryManagerService;
import com.eldalix.ttm.backend.comm.discovery.DiscoveryResolver;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.MapCompat;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Discoverer of parents' devices in family network that are available for pairing.
 *
 * Discovering is working by listening broadcasted devices on network and then resolving them.
 *
 * Broadcasted devices on network contains these items: family name, device name, jid (username of the device without domain and resource) and code (security code for validation).
 *
 * Devices that are already paired or have the same jid as this device are filtered out.
 */
public class AutoPairingDevicesDiscoverer implements DiscoveryResolver, ManualRelease {
    public static final Logger logger = TMLog.getLogger(AutoPairingDevicesDiscoverer.class, Level.INFO);
    /**
     * If devices are added to array of paired devices, some of the pairedDevices.jid should match
     * with this.devices[].stationJID!
     *
     * Thus it is recommended to run filterAlreadyPairedDevices whenever pairedDevices array has
     * changed. Especially if adding new devices to pairedDevices array. Any devices containing jid
     * in pairedDevices will be filtered out.
     */
    public final DiscoveryManager discoveryManager = PlatformClasses.getInstance().createDiscoveryManager();
    public final Roster roster = AppSession.getInstance().getRoster();
    public final Throttler throttler = new Throttler(500L);
    /**
     * Newest first. Holds at most one entry per stationJid, because onServiceFound replaces a
     * match and adds only when none exists. filterAlreadyPairedDevices swaps in a new list, so
     * don't keep references to the old one.
     */
    public ArrayList<AutoPairingDevice> devices = new ArrayList<>();
    public WeakMainThreadListener<AutoPairingDevicesDiscovererListener> listeners = new WeakMainThreadListener<>();

    public AutoPairingDevicesDiscoverer() {
        logger.fine("AutoPairingDevicesDiscoverer INIT! " + this);

        // Without this, discovery results never reach onServiceFound and onServiceLost.
        discoveryManager.resolver = this;

        // Filter out devices already paired (throttled because of paired roster devices might change in batch)
        rosterChangedListener = roster -> throttler.run(this::filterAlreadyPairedDevices);

        // If model array pairedDevices changes, remove already paired devices from this.devices
        roster.listeners.addListener(rosterChangedListener);
    }

    public RosterChangedListener rosterChangedListener;

    /**
     * Requires service name, id, name and code. familyName is optional. Skips this device's own
     * jid and stations already in the roster. A known station is replaced in place with
     * onDevicesUpdated. A new one is inserted at index 0 with onDeviceAdded.
     */
    @Override
    public void onServiceFound(DiscoveryManagerService service) {
        AutoPairingDevice device = new AutoPairingDevice();

        HashMap<String, String> parameters = service.parameters;
        String serviceName = service.name;

        // These keys match those written by AutoPairingBroadcaster.createService.
        Jid id = Jid.fromUsername(MapCompat.getOrDefault(parameters, "id", null));
        String name = MapCompat.getOrDefault(parameters, "name", null);
        String code = MapCompat.getOrDefault(parameters, "code", null);
        String familyName = MapCompat.getOrDefault(parameters, "familyName", null);

        if (serviceName != null && id != null && name != null && code != null) {
            device.deviceName = name;
            device.familyName = familyName;
            device.securityCode = code;
            device.stationJid = id;
            device.deviceType = id.getDeviceType();
            device.serviceName = serviceName;
        } else {
            device = null;
        }

        if (device == null) {
            return;
        }

        // Discovery can also report this device's own broadcast, so that jid is skipped.
        Jid ownDeviceJID = XmppLoginManager.getInstance().getFullJid();

        if (device.deviceName != null && device.securityCode != null && device.serviceName != null) {
            if (device.stationJid != null) {
                if (device.stationJid.equals(ownDeviceJID)) {
                    return;
                }

                // Check for already paired devices
                if (roster.hasDevice(device.stationJid)) {
                    return;
                }

                boolean found = false;

                // No break here: every matching entry is replaced and each replacement notifies.
                // The one-entry-per-jid rule keeps this to a single notification.
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).stationJid.equals(device.stationJid)) {
                        devices.set(i, device);
                        listeners.notifyListener(l -> l.onDevicesUpdated(this), false);
                        found = true;
                    }
                }

                if (!found) {
                    // Listeners get no index, so they must assume the new device is at position 0.
                    devices.add(0, device);

                    listeners.notifyListener(l -> l.onDeviceAdded(this), false);
                }
            }
        }
    }

    /**
     * Keeps the remaining devices in their original order. Notifies onDevicesUpdated even when
     * nothing was removed.
     */
    public void filterAlreadyPairedDevices() {
        System.out.println("filterAlreadyPairedDevices");

        ArrayList<AutoPairingDevice> filteredDevices = new ArrayList<>();

        for (AutoPairingDevice device : devices) {
            if (!roster.hasDevice(device.stationJid)) {
                filteredDevices.add(device);
            }
        }

        this.devices = filteredDevices;

        listeners.notifyListener(l -> l.onDevicesUpdated(this), false);
    }

    /**
     * The new listener immediately receives onDevicesUpdated so it can render the current list.
     */
    @ObjectiveCName("setAutoPairingListener:")
    public void setListeners(AutoPairingDevicesDiscovererListener listener) {
        listeners.setListener(listener);

        listeners.notifyListener(l -> l.onDevicesUpdated(this), false);
    }

    /**
     * Matches the lost service name against stationJid.username. The index is taken before removal
     * and reported to listeners. The break is required because the list is modified during a
     * for-each loop and would throw ConcurrentModificationException on the next step.
     */
    @Override
    public void onServiceLost(DiscoveryManagerService service) {
        for (AutoPairingDevice device : devices) {
            if (device.stationJid.username.equals(service.name)) {
                int index = devices.indexOf(device);
                devices.remove(device);

                listeners.notifyListener(l -> l.onDeviceRemoved(this, index), false);
                break;
            }
        }
    }

    /**
     * The wizard discovers only while it is shown (resume/pause); found devices stay listed across
     * a pause.
     */
    public void resumeDiscovering(String serviceType) {
        if (!discoveryManager.isDiscovering()) {
            discoveryManager.startDiscovering(serviceType);
        }
    }

    public void pauseDiscovering() {
        discoveryManager.stopDiscovering();
    }

    /**
     * Forgets every found device (after a pairing request is accepted); listeners get the empty
     * list. completion may be null.
     */
    public void reset(SimpleCallback completion) {
        devices = new ArrayList<>();
        listeners.notifyListener(l -> l.onDevicesUpdated(this), false);
        if (completion != null) {
            completion.onDone();
        }
    }
}
