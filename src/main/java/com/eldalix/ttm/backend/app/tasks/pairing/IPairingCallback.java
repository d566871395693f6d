/*
 * Pairing callback interface that declares no methods.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

public interface IPairingCallback {
}
