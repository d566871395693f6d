package com.eldalix.ttm.backend.app.tasks.stations;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStation;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * This singleton manages the state,
 * and the the current instance of the baby station
 */
public class StationStateManager {


    public static final Logger logger = TMLog.getLogger(StationStateManager.class, Level.INFO);

    public enum AppStationState {
        None,
        BabyStation,
        ParentStation
    }

    /**
     * volatile is needed for the double-checked locking below, so other threads never see a partly
     * built instance.
     */
    public static volatile StationStateManager instance;

    @Nonnull
    public static StationStateManager getInstance() {
        if (instance == null) {
            synchronized (StationStateManager.class) {
                if (instance == null) {
                    instance = new StationStateManager();
                }
            }
        }
        return instance;
    }

    public BabyStation babyStation;
    public ParentStation parentStation;
    /**
     * The role and station fields are plain fields, not synchronized.
     */
    public AppStationState appState = AppStationState.None;

    public void dismissBabyStation() {
        logger.fine("dismissBabyStation");
        // Throws IllegalStateException unless in the BabyStation role with a station set. If
        // release() throws, the state stays BabyStation.
        Preconditions.checkState(appState == AppStationState.BabyStation && babyStation != null,
                "Illegal state - currently not set as Baby Station or BS is null");
        babyStation.release();
        appState = AppStationState.None;
        babyStation = null;
    }

    public void dismissParentStation() {
        logger.fine("dismissParentStation");
        Preconditions.checkState(appState == AppStationState.ParentStation && parentStation != null,
                "Illegal state - currently not set as Parent Station or PS is null: " + parentStation + ", appState: " + appState);
        parentStation.release();
        appState = AppStationState.None;
        parentStation = null;
    }

    public BabyStation getBabyStation() {
        logger.fine("getBabyStation");
        Preconditions.checkState(appState == AppStationState.BabyStation && babyStation != null,
                "BS is not available.");
        return babyStation;
    }


    public boolean isParentStationConnected() {
        // True only when a ParentStation exists and its getFirstSession() is not null.
        return parentStation != null && parentStation.getFirstSession() != null;
    }

}
