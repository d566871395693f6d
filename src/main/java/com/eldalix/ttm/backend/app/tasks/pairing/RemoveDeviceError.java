/*
 * Failure reasons passed to RemoveDeviceCallback.onError.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

public enum  RemoveDeviceError {
    INCORRECT_PASSWORD,
    FAILED
}
