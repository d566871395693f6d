/*
 * Failure reasons reported when looking up a pairing code's info.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

public enum GetPairingCodeInfoError {
    failed, codeExpired, codeNotFound, alreadyPaired, ownDeviceCode;
}
