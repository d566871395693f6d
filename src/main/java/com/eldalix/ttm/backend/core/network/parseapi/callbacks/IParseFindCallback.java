/*
 * Declares no methods, so implementers take on no callback contract.
 */
package com.eldalix.ttm.backend.core.network.parseapi.callbacks;

public interface IParseFindCallback {
}
