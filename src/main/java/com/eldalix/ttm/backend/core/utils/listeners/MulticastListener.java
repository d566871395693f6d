/*
 * Keeps an ordered list of listeners that several parties can register with, and broadcasts a
 * callback to each one. addListener and removeListener change the list under the instance lock and
 * reject null, duplicate or unknown entries with IllegalStateException. forEachListener walks a
 * snapshot of the list. release clears nothing; it only reports listeners that are still
 * registered, unless the instance was built to allow that.
 */
package com.eldalix.ttm.backend.core.utils.listeners;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MulticastListener<T> implements ManualRelease {
    public interface MulticastListenerCallback<T2> {
        void invoke(T2 t);
    }

    public static final Logger logger = TMLog.getLogger(MulticastListener.class, Level.INFO);
    /**
     * When true, release says nothing about listeners left registered; the no-argument constructor
     * sets it to false.
     */
    public final boolean allowUncleared;

    public ArrayList<T> listeners;

    public MulticastListener() {
        listeners = new ArrayList<>();
        allowUncleared = false;
    }
    public MulticastListener(boolean allowUncleared) {
        listeners = new ArrayList<>();
        this.allowUncleared = allowUncleared;
    }

    @ObjectiveCName("each:")
    public void forEachListener(MulticastListenerCallback<T> callback){
        // The lock is held only while copying, so other threads can add or remove listeners
        // while callbacks run.
        {
            ArrayList<T> clonedListeners;

            synchronized (this) {
                // Callbacks see the list as it was when it was copied, so a listener added or
                // removed during a broadcast takes effect from the next broadcast.
                clonedListeners = (ArrayList<T>) listeners.clone();
            }

            for (T listener : clonedListeners) {
                // Null entries in the list are skipped instead of being passed to the callback.
                if (listener != null) {
                    logger.finest("Calling on " + listener);
                    callback.invoke(listener);
                }
            }
        }
    }

    @ObjectiveCName("addListener:")
    public synchronized void addListener(T listener) {
        Preconditions.checkState(listener != null, "Listener cannot be null.");

        // Duplicates are judged by equals, so two equal listeners cannot both be registered.
        Preconditions.checkState(!listeners.contains(listener), "Listener is already here - should not happen: " + listener);

        listeners.add(listener);
    }

    @ObjectiveCName("removeListener:")
    public synchronized void removeListener(T listener) {
        Preconditions.checkState(listener != null, "Listener cannot be null.");

        boolean found = false;
        // Only the first entry equal to the argument is removed. Removing inside the loop does not
        // cause ConcurrentModificationException because the loop breaks at once.
        for (T tListener : listeners){
            if (tListener != null && tListener.equals(listener)) {
                listeners.remove(tListener);
                found = true;
                break;
            }
        }

        // Passing a listener that is not registered makes this throw IllegalStateException.
        Preconditions.checkState(found, "" + listener + " not found in " + listener);

        if (!found){
            logger.warning("" + listener + " delegate was not found - should not happen " + this);
        }
    }

    @Override
    public void release() {
        // Only reports, leaving the list as it is. Example: with two listeners left and
        // allowUncleared false, it logs one severe line naming the first, one warning line per
        // listener, and one Crashlytics report tagged with the first listener's simple class name.
        if (listeners.size() != 0 && !allowUncleared) {
            T brokenT = listeners.get(0);
            logger.severe("Uncleared listeners! " + brokenT);
            for (T listener : listeners) {
                logger.warning(" - " + listener);
            }
            CrashlyticsLogger.logException(new CrashlyticsException("Non empty multicast delegate", brokenT.getClass().getSimpleName(), ImmutableMap.of("instance", this)));
        }
    }

}
