/*
 * Supplies the ICE server entries passed to the platform layer's initialize, and the result must
 * not be null.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.List;

import javax.annotation.Nonnull;

public interface WebRtcConfiguration {

    @Nonnull
    @ObjectiveCName("getSTUNConfiguration")
    List<StunConfiguration> getStunConfigurations();
}
