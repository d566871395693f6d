/*
 * Marker interface with no members, implemented by OggPlayer.
 */
package com.eldalix.ttm.backend.app.audio;

public interface PlayerInterface {}
