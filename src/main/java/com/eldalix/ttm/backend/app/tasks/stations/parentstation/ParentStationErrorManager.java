/*
 * Tracks which ParentStationError values are active, reports the highest-priority one to a single
 * listener and plays alert tunes. raiseError adds an error at once when its delay is zero;
 * otherwise it schedules addError through a DelayedTask kept in pendingTasks. addError and
 * removeError both cancel any pending task for that error first. Each change to the active set
 * runs updateAlert, which picks the top error, plays a start tune on the first error or an end
 * tune when all errors clear, and notifies the listener.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.audio.OggPlayer;
import com.eldalix.ttm.backend.app.audio.files.OggParseException;
import com.eldalix.ttm.backend.app.utils.DelayedTask;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ParentStationErrorManager implements ManualRelease {

  public interface ParentStationErrorManagerListener {

    void onErrorSet(ParentStationError e);

    void onErrorCleared();
  }

  public static final Logger LOG = TMLog.getLogger(ParentStationErrorManager.class, Level.INFO);
  public MainThreadListener<ParentStationErrorManagerListener> listeners =
      new MainThreadListener<>();
  /**
   * When true, playTune returns at once, which silences every tune without changing error
   * tracking.
   */
  public boolean muted = false;
  /**
   * Null means no error is active; updateAlert relies on the change from null to detect the first
   * error.
   */
  public ParentStationError currentError = null;
  public final Set<ParentStationError> activeErrors = new HashSet<>();
  /**
   * Holds at most one pending task per error and is guarded by synchronizing on the map itself.
   */
  public final Map<ParentStationError, DelayedTask> pendingTasks = new HashMap<>();
  public ParentStationSettingsManager settings = new ParentStationSettingsManager();
  public final OggPlayer player = new OggPlayer();

  public ParentStationErrorManager(ParentStationErrorManagerListener listener) {
    SafeListener safeListener = listeners;
    if (safeListener.notifying) {
      safeListener.pendingListener = listener;
    } else {
      safeListener.listener = listener;
    }
  }

  public final void addError(ParentStationError error) {
    // Clears the pending entry first; when the delayed task itself is the caller, this drops the
    // task's own map entry.
    removePendingError(error);
    if (!activeErrors.contains(error)) {
      activeErrors.add(error);
      updateAlert();
    } else {
      LOG.warning("Failed to add error, already added: " + error);
    }
  }

  public void raiseError(ParentStationError error) {
    synchronized (pendingTasks) {
      // Example: a MY_NETWORK_ERROR raise is scheduled for 10 * 1000 later, and another raise
      // while it waits is ignored; MY_AUDIO_INTERRUPTION, with delay 0, is added at once.
      boolean delayedAddition = error.delay > 0;
      if (delayedAddition) {
        if (!pendingTasks.containsKey(error)) {
          DelayedTask task = new DelayedTask();
          task.schedule(() -> addError(error), error.delay);
          pendingTasks.put(error, task);
        }
      } else {
        addError(error);
      }
    }
  }

  public void removeError(ParentStationError error) {
    // Cancelling the pending task means an error cleared within its delay is never shown; the
    // warning is still logged because the error was never active.
    removePendingError(error);
    if (activeErrors.contains(error)) {
      activeErrors.remove(error);
      updateAlert();
    } else {
      LOG.warning("Failed to remove error, already removed: " + error);
    }
  }

  public final void removePendingError(ParentStationError error) {
    LOG.fine("removePendingError");
    synchronized (pendingTasks) {
      DelayedTask taskToRemove = pendingTasks.remove(error);
      if (taskToRemove != null) {
        taskToRemove.cancel();
      }
    }
  }

  public final void updateAlert() {
    if (activeErrors.isEmpty()) {
      currentError = null;
      if (settings.isNotificationEnabled()) {
        switch (settings.getNotificationTune()) {
          case DEFAULT: {
            playTune(AudioNotificationTune.DEFAULT.getEndFilePath());
            break;
          }
          case MELODIC: {
            playTune(AudioNotificationTune.MELODIC.getEndFilePath());
            break;
          }
          case DISCREET: {
            playTune(AudioNotificationTune.DISCREET.getEndFilePath());
            break;
          }
        }
      }
    } else {
      ParentStationError highestPriorityError = null;
      // Example: with HIS_NETWORK_ERROR (90) and MY_BACKGROUND_INTERRUPTION (60) active, 90 wins;
      // every defined priority is distinct, so HashSet order never decides.
      for (ParentStationError e : activeErrors) {
        if (highestPriorityError == null || e.priority > highestPriorityError.priority) {
          highestPriorityError = e;
        }
      }
      // The start tune plays only on the change from no error to some error; switching between
      // errors while one is active plays nothing.
      boolean firstError = currentError == null;
      currentError = highestPriorityError;
      if (firstError && settings.isNotificationEnabled()) {
        switch (settings.getNotificationTune()) {
          case DEFAULT: {
            playTune(AudioNotificationTune.DEFAULT.getStartFilePath());
            break;
          }
          case MELODIC: {
            playTune(AudioNotificationTune.MELODIC.getStartFilePath());
            break;
          }
          case DISCREET: {
            playTune(AudioNotificationTune.DISCREET.getStartFilePath());
            break;
          }
        }
      }
    }
    // The listener is notified on every update, even when the top error has not changed.
    if (currentError == null) {
      listeners.notifyListeners(ParentStationErrorManagerListener::onErrorCleared, false);
    } else {
      // notify about the highest priority error
      listeners.notifyListeners(
          (listener) -> {
            listener.onErrorSet(currentError);
          }, false);
    }
  }

  public void cancelPendingErrors() {
    synchronized (pendingTasks) {
      // The keys are copied first because removePendingError removes entries from this map; it
      // takes the same lock again, which Java monitors allow.
      ArrayList<ParentStationError> errors = new ArrayList<>(pendingTasks.keySet());
      for (ParentStationError e : errors) {
        removePendingError(e);
      }
    }
  }

  @Override
  public void release() {
    // Only pending tasks are cancelled; activeErrors and currentError are left as they are.
    cancelPendingErrors();
    player.release();
  }

  public final void playTune(String filePath) {
    if (muted) return;

    // Load and parse failures are logged and then swallowed, so a bad tune file does not stop
    // error handling.
    try {
      File file = new File(filePath);
      player.setFile(file);
      player.play();
    } catch (IOException e) {
      LOG.severe("Cannot load OGG!");
      e.printStackTrace();
    } catch (OggParseException e) {
      LOG.severe("Cannot parse OGG!");
      e.printStackTrace();
    }
  }
}
