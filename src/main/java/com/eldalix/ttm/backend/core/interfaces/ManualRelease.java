package com.eldalix.ttm.backend.core.interfaces;

/**
 * Marker interface for objects that need to be released manually.
 */
public interface ManualRelease {
    /**
     * Implementations that hold listeners, timers or channels free them here; the rest have
     * nothing to free.
     */
    default void release() {
    }
}
