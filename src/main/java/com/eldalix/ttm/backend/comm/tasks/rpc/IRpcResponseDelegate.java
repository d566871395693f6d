/*
 * Declares an empty interface with no methods.
 */
package com.eldalix.ttm.backend.comm.tasks.rpc;

public interface IRpcResponseDelegate {
}
