/*
 * Callback that receives a success flag when a disconnect finishes; ObjectiveCName exposes the
 * method as completion:.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.j2objc.annotations.ObjectiveCName;

public interface DisconnectFromBabyStationCallback {

    @ObjectiveCName("completion:")
    void onCompletion(boolean success);
}
