/*
 * Turns state changes of a DelayedLowStateMachine into onHigh and onLow calls on listeners
 * registered with a MainThreadListener. onHigh carries the current activity event's file name when
 * an event is set, otherwise null. configureWithVoiceState seeds the machine's state directly, and
 * release cancels its timer.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.app.tasks.activitylog.CurrentActivityLogEvent;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.EventState;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public class NotificationsEventsGenerator implements ManualRelease {
    public static final Logger logger = TMLog.getLogger(NotificationsEventsGenerator.class, Level.INFO);

    public interface Lisnener {
        void onLow();

        void onHigh(@Nullable String audioUrl);
    }

    public MainThreadListener<Lisnener> listeners = new MainThreadListener<>();

    /**
     * Read once, when the next initializer builds the machine; changing this field later does not
     * change the machine's delay.
     */
    public int lowStateDelayMillis = 20000;
    public DelayedLowStateMachine lowStateMachine = new DelayedLowStateMachine(lowStateDelayMillis);
    public CurrentActivityLogEvent activityEvent;

    public NotificationsEventsGenerator() {
        DelayedLowStateMachine.Listener listener = eventState -> {
            // States other than HIGH and LOW produce no notification.
            if (eventState == EventState.HIGH) {
                // fileName is read when the state changes, not when this listener is created.
                listeners.notifyListeners(l -> l.onHigh(activityEvent != null ? activityEvent.fileName : null), false);
            } else if (eventState == EventState.LOW) {
                listeners.notifyListeners(Lisnener::onLow, false);
            }
        };
        // while listeners are being notified, the new listener is only queued
        SafeListener safeListener = lowStateMachine.listeners;
        // The machine has a single listener slot, so this assignment replaces any listener set
        // before.
        if (safeListener.notifying) {
            safeListener.pendingListener = listener;
        } else {
            safeListener.listener = listener;
        }
    }

    /**
     * Seeds the machine with the current voice state without notifying, so only later changes
     * produce onHigh or onLow. UNDEFINED leaves it unset.
     */
    public void configureWithVoiceState(VoiceState voiceState) {
        lowStateMachine.state = voiceState == VoiceState.NOISY ? EventState.HIGH
                : voiceState == VoiceState.SILENT ? EventState.LOW : null;
    }

    @Override
    public void release() {
        // Cancels a pending delayed LOW.
        lowStateMachine.cancelTimer();
    }
}
