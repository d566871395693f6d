/*
 * Builds grouped lists of paired devices from the session roster and removes or unpairs devices
 * through cloud functions. The constructor subscribes a roster listener that rebuilds the groups
 * on each roster change and pushes them to registered listeners. getDeviceGroups puts the local
 * device first in the my-devices group, followed by roster devices sorted by pairing group. Both
 * removal paths build an argument map keyed by the device's XMPP username, call a named cloud
 * function, and turn the outcome into either a RemoveDeviceError or the flag from
 * AppState.shouldResetAppState.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import app.notify.pairing.NullableErrorForwarder;
import app.notify.pairing.ParseFailureForwarder;

import com.eldalix.ttm.backend.app.AppState;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.tasks.xmpp.RosterChangedListener;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.callbacks.ParseErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides means to list and remove paired devices.
 * Devices are grouped by {@link PairingGroup}.
 */
public class PairedDevicesManager implements ManualRelease {

    /**
     * Taken from the app session in the constructor; its devices list is the only source of paired
     * devices besides the local one.
     */
    public Roster roster;

    /**
     * Receives freshly built device groups whenever the roster reports a change.
     */
    public WeakMainThreadListener<Listener> listeners;

    /**
     * Held in a field so the exact instance added to the roster's listeners stays reachable from
     * this manager.
     */
    public RosterChangedListener rosterChangedListener;

    public static final Logger logger = TMLog.getLogger(PairedDevicesManager.class, Level.INFO);

    /**
     * Receives the complete regrouped list on each notification, not a list of changes.
     */
    public interface Listener {
        //working on copies of data
        void onDevicesChanged(ArrayList<PairedDevicesGroup> data);
    }

    public PairedDevicesManager() {
        roster = AppSession.getInstance().getRoster();
        listeners = new WeakMainThreadListener<>();

        // The roster passed to the lambda is ignored; groups are rebuilt from this.roster, so
        // every listener gets the full current picture.
        rosterChangedListener = roster -> listeners.notifyListeners(listener -> listener.onDevicesChanged(getDeviceGroups()), false);
        // Registered only after listeners is assigned, so a change reported right away cannot
        // reach a null listener set.
        this.roster.listeners.addListener(rosterChangedListener);
    }

    @Nonnull
    public ArrayList<PairedDevicesGroup> getDeviceGroups() {
        // currDevices becomes the my-devices group and otherDevices the others group.
        ArrayList<XmppDevice> currDevices = new ArrayList<>();
        ArrayList<XmppDevice> otherDevices = new ArrayList<>();
        String deviceName = TTMonitorApp.getInstance().getHardwareDevice().getDeviceId();
        Jid jid = XmppLoginManager.getInstance().getFullJid();
        // The local device is built from the hardware id and the logged-in full JID, so it is
        // listed whatever the roster contains.
        XmppDevice thisTTMonitorDevice = new XmppDevice(deviceName, jid, PairingGroup.myDevices, true);

        ArrayList<XmppDevice> allRosterDevices = this.roster.devices;

        // Added before the loop so the local device is the first entry of the my-devices group.
        currDevices.add(thisTTMonitorDevice);
        for (XmppDevice device : allRosterDevices) {
            logger.finest(device.pairingGroup.toString());
            // Devices whose pairing group is neither myDevices nor others are left out, since the
            // switch has no default.
            switch (device.pairingGroup) {
                case myDevices:
                    currDevices.add(device);
                    break;
                case others:
                    otherDevices.add(device);
                    break;
            }
        }
        ArrayList<PairedDevicesGroup> groups = new ArrayList<>();
        groups.add(new PairedDevicesGroup(PairingGroup.myDevices, currDevices));
        // The my-devices group is always present because it holds at least the local device;
        // others appears only when non-empty. A roster with two myDevices entries and no others
        // yields one group of three devices.
        if (!otherDevices.isEmpty()) {
            groups.add(new PairedDevicesGroup(PairingGroup.others, otherDevices));
        }
        return groups;

    }

    public void removeDeviceWithPassword(XmppDevice device, RemoveDeviceCallback callback, String password) {
        // Same flow as removeDevice, but the password is sent to the cloud function.
        removeDeviceFromFamily(device, password, callback);
    }

    public void removeDevice(XmppDevice device, RemoveDeviceCallback callback) {
        // A null password means the "password" argument is left out of the cloud call.
        removeDeviceFromFamily(device, null, callback);
    }

    public final void removeDeviceFromFamily(@Nonnull final XmppDevice device,
                                             @Nullable final String password,
                                             @Nonnull final RemoveDeviceCallback callback) {
        // On success the removed device is told it was unpaired and the caller learns whether app
        // state should reset; error code 101 maps to INCORRECT_PASSWORD and any other code to
        // FAILED.
        ParseErrorCallback result = e -> {
            if (e == null) {
                // The unpair message is sent before the callback, so it is dispatched before the
                // caller acts on a possible reset.
                MonitorComm.sendProtobuffMessage(device.jid, new Messages.DeviceUnpairedMessage());
                callback.onResult(AppState.shouldResetAppState());
            } else {
                if (e.code == 101) {
                    callback.onError(RemoveDeviceError.INCORRECT_PASSWORD);
                } else {
                    callback.onError(RemoveDeviceError.FAILED);
                }
            }
        };
        HashMap<String, Object> args = new HashMap<>();
        // The cloud function identifies the device by the username part of its JID.
        args.put("xmppLogin", device.jid.username);
        if (password != null) {
            args.put("password", password);
        }
        ParseCloud.callFunction("removeDeviceFromFamily", args, new ParseFailureForwarder(result));
    }

    /**
     * Unlike removeDeviceFromFamily, no password is sent, the device gets no unpair message, and
     * every error is reported as FAILED.
     */
    public void unpairDevice(XmppDevice device, RemoveDeviceCallback callback) {
        ErrorCallback result = e -> {
            if (e == null) {
                callback.onResult(AppState.shouldResetAppState());
            } else {
                callback.onError(RemoveDeviceError.FAILED);
            }
        };
        HashMap<String, Object> args = new HashMap<>();
        args.put("xmppLogin", device.jid.username);
        ParseCloud.callFunction("unpairDevice", args, new NullableErrorForwarder(result));
    }

}
