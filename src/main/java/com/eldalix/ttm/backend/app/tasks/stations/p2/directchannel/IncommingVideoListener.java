/*
 * Declares an empty interface that has no methods to implement.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

public interface IncommingVideoListener {
}
