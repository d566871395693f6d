/*
 * Declares no methods, so implementing it requires no behavior.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

public interface SendPairingRequestPairingCodeCallback {
}
