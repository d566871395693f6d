/*
 * GUI-facing events for a baby station: updates, voice level, monitoring time, connection state,
 * errors, and remote sessions connecting or starting and stopping video.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface BabyStationListener {
    void onUpdate();

    @ObjectiveCName("guiVoiceLevelChanged:")
    void onVoiceLevelChanged(double volume);

    @ObjectiveCName("guiMonitoringTimeDidUpdate:")
    void onMonitoringTimeUpdated(long time);

    /**
     * Carries the aggregate state, either no station connected or at least one connected.
     */
    @ObjectiveCName("guiBabyStationStateChanged:")
    void onStateChanged(@Nonnull BabyStationState state);

    @ObjectiveCName("guiRemoteStationDidStopReceivingVideo:")
    void onVideoStopped(@Nonnull BabyToParentSession session);

    void onError(@Nonnull Exception exception);

    @ObjectiveCName("guiRemoteStationDisconnected:")
    void onRemoteDisconnected(@Nonnull BabyToParentSession session);

    @ObjectiveCName("guiRemoteStationConnected:")
    void onRemoteConnected(@Nonnull BabyToParentSession session);

    /**
     * Unlike the others, this callback returns a value: the aspect ratio for the remote session's
     * video.
     */
    @ObjectiveCName("guiRemoteStationDidStartReceivingVideoAndReturnsAspectRatio:")
    float onVideoStartedWithAspectRatio(@Nonnull BabyToParentSession session);
}
