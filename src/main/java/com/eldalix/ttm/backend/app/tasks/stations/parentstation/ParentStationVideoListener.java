package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.video.VideoCondition;

import javax.annotation.Nonnull;

/**
 * ParentStation Listener Callback
 */
public interface ParentStationVideoListener {

	/**
	 * Called when the video camera flashlight state changes.
	 *
	 * @param state Current flashlight state
	 */
	@ObjectiveCName("videoFlashlightStateDidChange:")
	void onFlashlightStateChanged(@Nonnull ParentStationVideoFlashlightState state);

	/**
	 * Called when the video stream stops.
	 */
	void onVideoStopped();

	/**
	 * Called when new condition of the video stream is determined.
	 *
	 * @param condition New condition
	 */
	@ObjectiveCName("videoConditionDidChange:")
	void onVideoConditionChanged(@Nonnull VideoCondition condition);
}
