/*
 * Takes one video frame and its rotation as plain objects; the channel's instance hands them to
 * the platform's sendVideoFrame.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface VideoProcessor {

    @ObjectiveCName("processVideoFrame:rotation:")
    void processVideoFrame(@Nonnull Object buffer, @Nonnull Object rotation);
}
