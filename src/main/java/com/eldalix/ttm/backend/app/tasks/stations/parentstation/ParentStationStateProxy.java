/*
 * Keeps the latest parent-station state in a CurrentState snapshot and fans each change out to
 * registered listeners. Every update method first writes the snapshot field, then posts one
 * callback per listener onto the main thread, whatever thread called the update. A newly added
 * listener is replayed the snapshot before later updates reach it. Battery updates also raise a
 * low-battery alert, computed against the previous status.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.stations.StationAvatar;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public class ParentStationStateProxy implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(ParentStationStateProxy.class, Level.INFO);

    /**
     * Defaults before any update: zero times and noise level, no last noise, trial time or error,
     * the default avatar, a silent voice and no battery status.
     */
    public class CurrentState {
        public long monitoringTime = 0;
        public Long lastNoise = null;
        public Long remainingTrialTime = null;
        public double noiseLevel = 0;
        public StationAvatar avatar = StationAvatar.createDefault();
        public VoiceState voiceState = VoiceState.SILENT;
        public ParentStationError errorState = null;
        public BatteryStatus batteryStatus = null;
    }

    /**
     * Mutable snapshot read by getVoiceState and by the replay in addUpdateListener.
     */
    public CurrentState state = new CurrentState();

    public MulticastListener<UpdateListener> listeners = new MulticastListener<UpdateListener>(true);

    public interface UpdateListener {
        @ObjectiveCName("updatedAvatarInfo:")
        void updatedAvatarInfo(final StationAvatar avatar);

        @ObjectiveCName("updatedVoiceState:")
        void updatedVoiceState(final VoiceState voiceState);

        @ObjectiveCName("batteryStateDidChangeWithBatteryStatus:")
        void batteryStateDidChange(@Nonnull final BatteryStatus batteryStatus);

        @ObjectiveCName("updatedErrorState:")
        void updatedErrorState(final ParentStationError errorState);

        @ObjectiveCName("updatedLastNoise:")
        void updatedLastNoise(@Nullable final Long lastNoise);

        @ObjectiveCName("updatedNoiseLevel:")
        void updatedNoiseLevel(final double noiseLevel);

        @ObjectiveCName("updatedMonitoringTime:")
        void updatedMonitoringTime(final long monitoringTime);

        @ObjectiveCName("updatedRemainingTrialTime:")
        void updatedRemainingTrialTime(@Nullable final Long remainingTrialTime);

        void onBatteryAlert();
    }

    public void updateBatteryStatus(final BatteryStatus batteryStatus) {
        // Computed before state.batteryStatus is overwritten, because it compares against the old
        // value. The alert fires only when the level crosses from above 10 to 10 or below while
        // not charging. Old 15 and new 9 discharging alerts; old 9 and new 8 does not. The first
        // status ever never alerts, since no old one exists. Once an old status exists,
        // batteryStatus must be non-null.
        final boolean onBatteryAlert = state.batteryStatus != null &&
                batteryStatus.level <= 10 && batteryStatus.state != PbComm.BatteryStatus.BatteryState.CHARGING &&
                state.batteryStatus.level > 10;
        state.batteryStatus = batteryStatus;
        // Every listener hears the new status; when an alert is due, it follows as a second posted
        // callback.
        listeners.forEachListener((listener) -> PlatformThreading.runOnMainThread(() -> listener.batteryStateDidChange(batteryStatus)));
        if (onBatteryAlert) {
            listeners.forEachListener((listener) -> PlatformThreading.runOnMainThread(listener::onBatteryAlert));
        }
    }

    public void updateLastNoise(final Long lastNoise) {
        state.lastNoise = lastNoise;
        listeners.forEachListener((listener) -> {
            PlatformThreading.runOnMainThread(() -> listener.updatedLastNoise(lastNoise));
        });
    }

    /**
     * Each static notify helper posts one callback for one listener, so the update methods and the
     * replay in addUpdateListener share them.
     */
    public static void notifyRemainingTrialTime(final Long time, final UpdateListener listener) {
        PlatformThreading.runOnMainThread(() -> listener.updatedRemainingTrialTime(time));
    }

    public static void notifyNoiseLevel(final double noiseLevel, final UpdateListener listener) {
        PlatformThreading.runOnMainThread(() -> listener.updatedNoiseLevel(noiseLevel));
    }

    public static void notifyAvatarInfo(final StationAvatar avatar, final UpdateListener listener) {
        PlatformThreading.runOnMainThread(() -> listener.updatedAvatarInfo(avatar));
    }

    public static void notifyMonitoringTime(final long monitoringTime, final UpdateListener listener) {
        PlatformThreading.runOnMainThread(() -> listener.updatedMonitoringTime(monitoringTime));
    }

    public static void notifyVoiceState(final VoiceState voiceState, final UpdateListener listener) {
        PlatformThreading.runOnMainThread(() -> listener.updatedVoiceState(voiceState));
    }

    public static void notifyErrorState(final ParentStationError errorState, final UpdateListener listener) {
        PlatformThreading.runOnMainThread(() -> listener.updatedErrorState(errorState));
    }

    /**
     * A new listener hears the current state at once, then every update.
     */
    public void addUpdateListener(final UpdateListener listener) {
        // Added before the replay. lastNoise is not replayed, so a new listener first hears it at
        // the next updateLastNoise.
        listeners.addListener(listener);
        notifyAvatarInfo(state.avatar, listener);
        notifyVoiceState(state.voiceState, listener);
        notifyNoiseLevel(state.noiseLevel, listener);
        notifyMonitoringTime(state.monitoringTime, listener);
        // remainingTrialTime may be null and is passed on as null.
        notifyRemainingTrialTime(state.remainingTrialTime, listener);
        notifyErrorState(state.errorState, listener);
        // The null check happens now, but the posted block reads state.batteryStatus only when it
        // runs on the main thread, so it delivers whatever status is current then.
        if (state.batteryStatus != null) PlatformThreading.runOnMainThread(() -> listener.batteryStateDidChange(state.batteryStatus));
    }

    public void removeUpdateListener(final UpdateListener listener) {
        listeners.removeListener(listener);
    }

    public VoiceState getVoiceState() {
        return state.voiceState;
    }

    /**
     * Each setter below follows the same order: store in the snapshot first, then notify, so a
     * listener added later replays the new value.
     */
    public void updateAvatarInfo(final StationAvatar avatar) {
        state.avatar = avatar;
        listeners.forEachListener((listener) -> notifyAvatarInfo(avatar, listener));
    }

    public void updateVoiceState(final VoiceState voiceState) {
        state.voiceState = voiceState;
        listeners.forEachListener((listener) -> notifyVoiceState(voiceState, listener));
    }

    public void updateNoiseLevel(final double noiseLevel) {
        state.noiseLevel = noiseLevel;
        listeners.forEachListener((listener) -> notifyNoiseLevel(noiseLevel, listener));
    }

    public void updateMonitoringTime(final long monitoringTime) {
        state.monitoringTime = monitoringTime;
        listeners.forEachListener((listener) -> notifyMonitoringTime(monitoringTime, listener));
    }

    public void updateRemainingTrialTime(final Long remainingTrialTime) {
        state.remainingTrialTime = remainingTrialTime;
        listeners.forEachListener((listener) -> notifyRemainingTrialTime(remainingTrialTime, listener));
    }

    public void updateErrorState(final ParentStationError errorState) {
        state.errorState = errorState;
        listeners.forEachListener((listener) -> notifyErrorState(errorState, listener));
    }

    /**
     * Releases the listener collection; the snapshot itself is left as it is.
     */
    public void release() {
        listeners.release();
    }
}
