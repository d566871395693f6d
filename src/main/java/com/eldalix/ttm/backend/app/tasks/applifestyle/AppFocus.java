/*
 * Tracks the app's lifecycle state as reported by a platform-specific class and passes each change
 * on to registered focus listeners. getInstance lazily builds one shared instance. The constructor
 * instantiates the platform class named in PlatformClasses and gives it an outbound callback. The
 * platform pushes events through that callback, which ignores repeats of the current state, stores
 * the new one and then notifies every focus listener.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AppFocus implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(AppFocus.class, Level.INFO);

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public volatile static AppFocus instance;

    public AppFocusPlatformInbound platformInbound;

    /**
     * Starts as FOREGROUND; in this class only the outbound callback changes it.
     */
    public State state;

    public MulticastListener<FocusStateListener> focusListeners;

    public static AppFocus getInstance() {
        if (instance == null) {
            synchronized (AppFocus.class) {
                if (instance == null) {
                    instance = new AppFocus();
                }
            }
        }
        return instance;
    }

    public AppFocus() {
        state = State.FOREGROUND;
        focusListeners = new MulticastListener<FocusStateListener>();
        try {
            // Any failure to instantiate the platform class, such as a missing no-argument
            // constructor, surfaces as a RuntimeException from this constructor.
            platformInbound = PlatformClasses.getInstance().appFocusPlatformClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException();
        }
        platformInbound.setOutbound(new AppFocusPlatformOutbound() {
            @Override
            public void onStateEvent(State state1) {
                logger.fine("Got app state event: " + state1);
                // Equal events are dropped, so listeners see only real transitions; FOREGROUND
                // followed by FOREGROUND broadcasts nothing.
                if (state1 != state) {
                    logger.fine("Broadcast app state change: " + state1);
                    // Assigned before notifying, so a listener reading state sees the new value.
                    state = state1;
                    focusListeners.forEachListener((l) -> l.onFocusChanged(state));
                }
            }
        });


    }

    public interface FocusStateListener {

        @ObjectiveCName("focusChanged:")
        void onFocusChanged(State state);
    }

    public enum State {
        FOREGROUND, BACKGROUND, BECOME_ACTIVE, RESIGN_ACTIVE, TERMINATION
    }

    public interface AppFocusPlatformInbound {

        @ObjectiveCName("setPlatformOutbound:")
        void setOutbound(AppFocusPlatformOutbound outbound);
    }


    public interface AppFocusPlatformOutbound {

        @ObjectiveCName("appStateEvent:")
        void onStateEvent(State state);
    }
}
