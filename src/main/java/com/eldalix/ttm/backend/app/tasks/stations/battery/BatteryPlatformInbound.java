/*
 * Platform-side battery source; Battery hands it the outbound callback through setPlatformOutbound
 * in its constructor.
 */
package com.eldalix.ttm.backend.app.tasks.stations.battery;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface BatteryPlatformInbound {

    @ObjectiveCName("setPlatformOutbound:")
    void setPlatformOutbound(@Nonnull BatteryPlatformOutbound platformOutbound);
}
