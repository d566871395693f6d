/*
 * Receives notice that the given current user's session is invalid.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.google.j2objc.annotations.ObjectiveCName;

public interface IParseSingletonDelegate {
    @ObjectiveCName("invalidSession:")
    void onInvalidSession( ParseCurrentUser invalidUser );
}
