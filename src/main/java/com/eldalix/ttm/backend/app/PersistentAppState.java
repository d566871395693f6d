/*
 * Keeps the app-state protobuf message in memory and mirrors it into the UserDefaults record
 * stored under the key "appState". The constructor loads and parses the stored bytes once. After
 * that, the getters read only the in-memory message, and saveState replaces it and writes its
 * serialized bytes back. getInstance creates one shared object lazily, using double-checked
 * locking on the volatile instance field.
 */
package com.eldalix.ttm.backend.app;

import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.database.model.DbUserDefaults;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbAppState;

/**
 * Persistent state in UserDefaults
 */

public class PersistentAppState {
    /**
     * Null until a stored record parses or saveState runs; both getters treat null the same as an
     * empty station map.
     */
    public PbAppState.State state;

    public UserDefaults userDefaults;

    public String key = "appState";

    public PersistentAppState () {
        this.userDefaults = TTMonitorApp.getInstance().userDefaults;
        DbUserDefaults defaults = userDefaults.getOrCreate(this.key);
        byte[] savedState = defaults.get(DbUserDefaults.byteValue);
        if (savedState != null) {
            try {
                // If the stored bytes fail to parse, the stack trace is printed and state stays
                // null, so the app continues as if nothing had been saved.
                this.state = PbAppState.State.parseFrom(savedState);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
    }

    @Nonnull
    public static PersistentAppState getInstance() {
        if (instance == null) {
            synchronized (PersistentAppState.class) {
                if (instance == null) {
                    instance = new PersistentAppState();
                }
            }
        }

        return instance;
    }

    public static volatile PersistentAppState instance;


    @Nullable
    public PbAppState.ParentStationState getParentStationState(Jid stationJid) {
        // Returns null in three cases: no state, an empty map, or an unknown station. The map is
        // keyed by the station's full JID string.
        if (state == null || state.getConnectedParentStationsCount() == 0) return null;
        return state.getConnectedParentStationsMap().get(stationJid.toFullJid());
    }

    public Map<String, PbAppState.ParentStationState> getConnectedParentStations() {
        if (state == null || state.getConnectedParentStationsCount() == 0) return null;
        return state.getConnectedParentStationsMap();
    }

    public void clearConnectedParentStations() {
        // Precondition: state must be non-null here, because toBuilder is called on it directly.
        PbAppState.State.Builder builder = this.state.toBuilder();
        // iterate over a copy of the keys, the map is modified while removing
        for (String station : new ArrayList<>(builder.getConnectedParentStationsMap().keySet())) {
            builder.removeConnectedParentStations(station);
        }

        saveState(builder.build());
    }

    public final void saveState(@Nonnull PbAppState.State state) {
        // The in-memory copy is updated before the write, so the getters see the new state even
        // while persisting is in progress.
        this.state = state;
        DbUserDefaults defaults = this.userDefaults.getOrCreate(this.key);
        defaults.set(DbUserDefaults.byteValue, state.toByteArray());
        defaults.set(DbUserDefaults.userSpecific, false);
        this.userDefaults.database.persist(defaults);
    }
}
