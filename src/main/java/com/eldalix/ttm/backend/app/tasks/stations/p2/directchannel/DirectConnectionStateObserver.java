/*
 * Callback told whether the direct connection is on; the annotation fixes its Objective-C
 * selector.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.j2objc.annotations.ObjectiveCName;

public interface DirectConnectionStateObserver {

    @ObjectiveCName("directConnectionEnabled:")
    void onDirectConnectionEnabled(boolean directConnectionEnabled);
}
