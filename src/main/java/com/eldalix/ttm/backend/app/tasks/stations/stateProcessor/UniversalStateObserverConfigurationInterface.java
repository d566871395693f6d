/*
 * Declares the callback that receives each change of an observer's internal state.
 */
package com.eldalix.ttm.backend.app.tasks.stations.stateProcessor;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;

public interface UniversalStateObserverConfigurationInterface extends ManualRelease {

    public interface Observer {
        void onStateChanged(InternalEventState state);
    }

}
