package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Result of starting monitoring: either a session is delivered, or the failure reason and station
 * are.
 */
public interface StartMonitoringCallback {

    enum StartMonitoringError {
        NO_AUDIO_AVAILABLE,
        NO_FREE_TIME,
        TIMEOUT,
        REMOTE_ERROR,
    }

    @ObjectiveCName("monitoringStarted:")
    void onMonitoringStarted(@Nonnull ParentToBabySession session);

    @ObjectiveCName("monitoringStartFailed:error:remoteError:")
    void onMonitoringStartFailed(@Nonnull BabyStationToConnect station, @Nonnull StartMonitoringError reason, PbComm.RemoteError error);
}
