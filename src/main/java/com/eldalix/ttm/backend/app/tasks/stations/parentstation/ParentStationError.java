/*
 * Lists the parent-station error kinds, each with a priority (higher wins when several are active)
 * and a delay before it is raised: 10 * 1000 for network errors, 0 for the rest.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

public enum ParentStationError {
  MY_NETWORK_ERROR(100, 10 * 1000),
  HIS_NETWORK_ERROR(90, 10 * 1000),
  MY_AUDIO_INTERRUPTION(20, 0),
  HIS_AUDIO_INTERRUPTION(10, 0),
  MY_BACKGROUND_INTERRUPTION(60, 0),
  HIS_BACKGROUND_INTERRUPTION(50, 0);

  public int priority;
  public long delay;

  ParentStationError(int priority, long delay) {
    this.priority = priority;
    this.delay = delay;
  }
}
