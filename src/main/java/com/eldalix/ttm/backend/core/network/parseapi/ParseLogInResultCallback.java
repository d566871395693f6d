/*
 * Declares no methods; it serves only as a callback type.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

public interface ParseLogInResultCallback {
}
