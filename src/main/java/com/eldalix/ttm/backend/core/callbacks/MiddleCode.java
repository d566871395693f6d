/*
 * Declares an empty interface with no methods.
 */
package com.eldalix.ttm.backend.core.callbacks;

public interface MiddleCode {
}
