package com.eldalix.ttm.backend.core.interfaces;

/**
 * Marker interface for objects that need to be released manually.
 */
public interface ManualRelease {
}
