/*
 * Reports a session refresh with the user, whether it matches the previous one, and any error; the
 * annotation fixes the Objective-C selector that j2objc generates.
 */
package com.eldalix.ttm.backend.core.network.parseapi.callbacks;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import javax.annotation.Nullable;

public interface IParseSessionRefreshCallback {
    @ObjectiveCName("doneWithUser:sameAsBefore:exception:")
    void onRefresh(@Nullable ParseCurrentUser user, boolean sameAsBefore, @Nullable ParseException error);
}
