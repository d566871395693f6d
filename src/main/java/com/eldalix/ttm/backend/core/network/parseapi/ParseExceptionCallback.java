/*
 * Receives an operation's ParseException, which may be null.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import javax.annotation.Nullable;

public interface ParseExceptionCallback {
    void onException(@Nullable ParseException exception );
}
