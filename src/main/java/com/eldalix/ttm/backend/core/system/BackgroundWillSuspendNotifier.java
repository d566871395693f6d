/*
 * Tells listeners, once per trip to the background, that the app is about to be suspended. On
 * entering the background it starts a platform background task whose expiration handler notifies
 * the listeners, clears backgroundTask and ends the task. A return to the foreground first ends a
 * still-running task and then drops it, so no notification is sent. backgroundTask is the state
 * that both paths read and reset, and the constructor registers the focus listener with the
 * AppFocus singleton.
 */
package com.eldalix.ttm.backend.core.system;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BackgroundWillSuspendNotifier implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(BackgroundWillSuspendNotifier.class, Level.INFO);
    public MainThreadListener<Listener> listeners = new MainThreadListener<>();
    public AppFocus.FocusStateListener focusListener = new AppFocus.FocusStateListener() {
        @Override
        public void onFocusChanged(AppFocus.State state) {

            // The null check keeps a second task from starting if BACKGROUND is reported again
            // before the first one ends.
            if(state == AppFocus.State.BACKGROUND && backgroundTask == null) {
                logger.fine("Go to background - BackgroundWillSuspendNotifier " + this);

                backgroundTask = new SystemBackgroundTaskRequest();
                // The local copy lets the expiration handler reach this request even after the
                // field has been cleared or replaced.
                SystemBackgroundTaskRequest task = backgroundTask;
                SystemBackgroundTaskRequest.SystemBackgroundTaskCallback callback = () -> {
                    listeners.forEach(Listener::onWillSuspend, false);
                    backgroundTask = null;
                };
                // A new request has both flags false, so this check holds here. The flags and
                // startTime are set directly because the request class has no start method.
                Preconditions.checkState(!task.finished && !task.started, "It is possible to start notEnded and notStarted task only!");
                task.startTime = System.currentTimeMillis();
                task.started = true;
                // The platform runs this lambda on expiration. expire notifies the listeners and
                // finishes the task only if a return to the foreground has not already finished
                // it.
                task.platformInbound.startTask(() -> task.expire(callback));
            }

            if(state == AppFocus.State.FOREGROUND && backgroundTask != null) {
                // The task may already have finished through expiration
                if (backgroundTask.started && !backgroundTask.finished) {
                    backgroundTask.finish();
                }
                backgroundTask = null;
            }
        }
    };

    public SystemBackgroundTaskRequest backgroundTask;

    public interface Listener {
        void onWillSuspend();
    }

    public void setListener(Listener listener) {
        SafeListener<Listener> safeListener = listeners;
        // While listeners are being notified the new one is only remembered
        if (safeListener.notifying) {
            safeListener.pendingListener = listener;
        } else {
            safeListener.listener = listener;
        }
    }

    public BackgroundWillSuspendNotifier() {
        // Registering here means focus changes start driving notifications as soon as the object
        // exists.
        AppFocus.getInstance().focusListeners.addListener(focusListener);
    }

}
