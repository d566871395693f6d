/*
 * Reconnects to baby stations saved from an earlier parent session and reports each one as
 * restored or failed. restore schedules a timeout, subscribes to roster changes and makes a first
 * pass. Each pass of restorePending looks up every pending device in the roster and matches the
 * monitoring id in its presence payload against the saved state. Matched and mismatched devices
 * leave the pending list. Devices missing from the roster, without saved state or without a
 * payload stay until the timeout, which reports them as failed, clears the saved stations and
 * unsubscribes. The pending list serves as the lock shared by roster callbacks and the timer
 * thread.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.PersistentAppState;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.tasks.xmpp.RosterChangedListener;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.database.model.DbAvatar;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbAppState;

public class RestoreParentStation implements ManualRelease {
    public static final Logger logger = TMLog.getLogger(RestoreParentStation.class, Level.INFO);

    public static Roster roster = AppSession.getInstance().getRoster();
    /**
     * Every roster change triggers another pass, so devices that come online after the first pass
     * can still be restored before the timeout.
     */
    public final RosterChangedListener rosterListener = changedRoster -> restorePending();
    /**
     * This is read only when restore schedules the timer, right after construction, so changing it
     * later has no effect.
     */
    public int timeoutMillis = 2000;
    public MainThreadListener<Listener> listeners;
    public final ArrayList<String> pendingDevices;
    public Timer timer;

    public interface Listener {
        void onRestored(@Nonnull BabyStationToConnect station);
        void onRestoreFailed(@Nullable PbAppState.ParentStationState state);

        void onNothingToRestore();
    }

    /**
     * A non-null map of connected stations, even an empty one, counts as saved state here.
     */
    public static boolean hasSavedState() {
        return PersistentAppState.getInstance().getConnectedParentStations() != null;
    }

    public RestoreParentStation(Listener listener) {
        this.listeners = new MainThreadListener<>();
        // Precondition: saved stations must be non-null, because this dereferences the map without
        // a check. restore checks that before it constructs.
        pendingDevices = new ArrayList<>(PersistentAppState.getInstance().getConnectedParentStations().keySet());
        logger.fine("Devices to restore: " + pendingDevices);
        // store the listener in the slot matching the holder's reference mode
        SafeListener safeListener = this.listeners;
        if (safeListener.weak) {
            safeListener.listener = listener;
        } else {
            safeListener.listener = listener;
        }
        this.timer = new Timer();
    }

    public final void restorePending() {
        synchronized (pendingDevices) {
            // The loop removes entries from pendingDevices, so it iterates over a clone to avoid a
            // ConcurrentModificationException.
            ArrayList<String> copy = (ArrayList<String>) pendingDevices.clone();
            for (String deviceJid : copy) {
                logger.fine("Checking " + deviceJid);
                Jid jid = Jid.fromString(deviceJid);
                XmppDevice device = roster.findDevice(jid);
                BabyStationToConnect station = null;
                if (device != null) {
                    // hasAccess follows isMyDevice, so the station carries whether the device is
                    // the user's own.
                    boolean hasAccess = device.isMyDevice();
                    Presence presence = device.presence;
                    String avatarId = (presence.payload != null ? presence.payload.optString("avatar_id") : null);
                    DbAvatar avatar = avatarId != null ? XmppDevice.avatarsDao.findByObjectId(avatarId) : null;
                    station = new BabyStationToConnect(device, avatar, hasAccess);
                }
                PbAppState.ParentStationState stationState = PersistentAppState.getInstance().getParentStationState(jid);
                // If either the device or its saved state is missing, nothing happens and the jid
                // stays pending, so it can only succeed on a later roster change or fail at the
                // timeout.
                if (station != null && stationState != null) {
                    Presence presence = station.device.presence;
                    if (presence.payload != null) {
                        String monitoring_id = null;
                        if (presence.payload != null)
                            monitoring_id = presence.payload.optString("monitoring_id");
                        logger.fine("Presence monitoring " + presence + " for " + station);
                        // The station counts as the same session only when both monitoring ids are
                        // equal. For example, a payload id of "a" against a saved id of "b"
                        // reports a failure and drops the device.
                        if (monitoring_id == null || !monitoring_id.equals(stationState.getMonitoringId())) { // no match IDs
                            logger.severe("Cannot restore " + stationState);
                            listeners.dispatch(listener -> listener.onRestoreFailed(stationState), false);
                            pendingDevices.remove(deviceJid);
                            continue;
                        }
                        logger.fine("Restoring " + station);
                        // Copies station into an effectively final local so the dispatch lambda
                        // can capture it.
                        BabyStationToConnect stationToRestore = station;
                        listeners.dispatch(listener -> listener.onRestored(stationToRestore), false);
                        pendingDevices.remove(deviceJid);
                        continue;
                    } else {
                        logger.fine("No payload for " + station);
                    }

                }
            }
            return;
        }
    }

    /**
     * Entry point; when nothing is saved, onNothingToRestore is called directly on the caller's
     * thread rather than through the dispatcher.
     */
    public static void restore(Listener listener) {
        if (PersistentAppState.getInstance().getConnectedParentStations() == null) {
            listener.onNothingToRestore();
            return;
        }
        final RestoreParentStation station = new RestoreParentStation(listener);
        station.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread takes the same lock as restorePending, so a pass in progress
                // finishes before the leftovers are reported.
                synchronized (station.pendingDevices) {
                    for (String jidStr : station.pendingDevices) {
                        logger.severe("Cannot restore (timeout) " + jidStr);
                        station.listeners.dispatch(listener -> listener.onRestoreFailed(PersistentAppState.getInstance().getParentStationState(Jid.fromString(jidStr))), false);
                    }
                    // The timer fires even after every device has been restored, so the saved
                    // stations are always cleared about timeoutMillis after restore.
                    PersistentAppState.getInstance().clearConnectedParentStations();
                    station.listeners.release();
                    roster.listeners.removeListener(station.rosterListener);
                    station.timer.cancel();
                    station.timer.purge();
                }
            }
        }, station.timeoutMillis);

        // Subscribing before the first pass means a roster change that arrives during or after
        // that pass still triggers another check.
        roster.listeners.addListener(station.rosterListener);
        station.restorePending();

    }
}
