/*
 * Builds BabyStationToConnect entries from the roster's sender devices, attaching an avatar looked
 * up by the presence payload's avatar_id. On each roster change it removes stale entries, replaces
 * matching ones in place and appends new ones. It then reports the removed and added indexes to
 * the listener on the main thread. Setting a listener sends it an empty update at once so it can
 * read the current list.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.dao.AvatarsDao;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.tasks.xmpp.RosterChangedListener;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.database.model.DbAvatar;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This class provides the list of baby stations available to be connected.
 * It uses a roster to get the list.
 * <p>
 * It observes roster changes and passes it's own formatted data back to the user of this discoverer.
 */

public class BabyStationsDiscoverer implements RosterChangedListener, ManualRelease {

    public static final Logger logger = TMLog.getLogger(BabyStationsDiscoverer.class, Level.INFO);

    public static AvatarsDao avatarsDao = new AvatarsDao();
    public Roster roster;
    public ArrayList<BabyStationToConnect> stationsToConnect = new ArrayList<>();

    public WeakMainThreadListener<BabyStationsDiscovererListener> listeners = new WeakMainThreadListener<>();

    public boolean updatePending = false;
    /** Set while a screen observes the roster through this discoverer. */
    public boolean running = false;

    public BabyStationsDiscoverer() {
        roster = AppSession.getInstance().getRoster();
    }

    /**
     * Sends empty index lists, which tells listeners to re-read stationsToConnect without a diff.
     */
    public void notifyDevicesUpdated() {
        listeners.dispatch(((babyStationsDiscovererListener) -> babyStationsDiscovererListener.didUpdateDevices(this, new ArrayList<>(), new ArrayList<>())), false);
    }

    /**
     * All information about added / removed stations should be in the listener later
     */
    @Override
    public void onRosterChanged(Roster aRoster) {
        ArrayList<BabyStationToConnect> newStationsToConnect = createStationsToConnect(aRoster.getSenderDevices());

        ArrayList<Integer> removedIndexes = new ArrayList<>();
        ArrayList<Integer> addedIndexes = new ArrayList<>();

        // Each removed index is the entry's position at the moment it is removed, in the shrinking
        // list. Removing B and C from [A,B,C,D] records 1 and 1. The i-- keeps the element that
        // slides into slot i from being skipped. Matching relies on BabyStationToConnect equality.
        for (int i = 0; i < stationsToConnect.size(); i++) {
            if (!newStationsToConnect.contains(stationsToConnect.get(i))) {
                stationsToConnect.remove(i);
                removedIndexes.add(i);
                i--;
            }
        }

        // New stations are appended, so added indexes continue from the end: with 2 remaining
        // entries, two new stations get 2 and 3. Matching stations are replaced in place, which
        // refreshes their data without shifting positions.
        int currentIndex = stationsToConnect.size() - 1;
        for (BabyStationToConnect station : newStationsToConnect) {
            if (stationsToConnect.contains(station)) {
                int existing = stationsToConnect.indexOf(station);
                stationsToConnect.set(existing, station);
            } else {
                stationsToConnect.add(station);
                currentIndex++;
                addedIndexes.add(currentIndex);
            }
        }


        // The index lists are complete before the hop to the main thread; the lambda captures them
        // for the later dispatch.
        PlatformThreading.runOnMainThread(() -> {
            if (listeners != null) {
                listeners.dispatch(((babyStationsDiscovererListener) -> babyStationsDiscovererListener.didUpdateDevices(this, addedIndexes, removedIndexes)), false);
            }
        });
    }

    @ObjectiveCName("setBabyStationsDiscovererListener:")
    public void setDiscovererListener(BabyStationsDiscovererListener listener) {
        if (listeners.weak) {
            listeners.listener = listener;
        } else {
            listeners.listener = listener;
        }

        // A non-null listener gets its first empty update synchronously on the calling thread, not
        // through the main-thread dispatcher.
        if (listener != null) {
            listener.didUpdateDevices(this, new ArrayList<>(), new ArrayList<>());
        }
    }

    public final ArrayList<BabyStationToConnect> createStationsToConnect(ArrayList<XmppDevice> devices) {

        // Avatars are counted once per call. The third constructor flag is true only for the own
        // device when more than one avatar exists, so with one avatar it is false.
        int avatarsCount = avatarsDao.findAll().size();

        ArrayList<BabyStationToConnect> result = new ArrayList<>();

        for (XmppDevice xmppDevice : devices) {
            JSONObject responseJson = xmppDevice.presence.payload;
            DbAvatar dbAvatar = null;

            String avatarId = null;
            if (responseJson != null) {
                // optString returns a non-null string even when the key is absent, so the avatar
                // lookup runs whenever a payload exists. Only a null payload leaves dbAvatar null.
                avatarId = responseJson.optString("avatar_id");
            }

            if (avatarId != null) {
                dbAvatar = avatarsDao.findByObjectId(avatarId);
            }

            BabyStationToConnect station = new BabyStationToConnect(
                    xmppDevice,
                    dbAvatar,
                    xmppDevice.isMyDevice() && (avatarsCount > 1)
            );

            result.add(station);
        }
        return result;
    }

}
