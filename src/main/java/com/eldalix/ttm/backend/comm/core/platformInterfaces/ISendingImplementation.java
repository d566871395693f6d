/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.eldalix.ttm.backend.comm.core.platformInterfaces;

public interface ISendingImplementation {
}
