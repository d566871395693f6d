/*
 * Calls from the roster into platform code: registering the outbound callback object and
 * requesting a device's vCard by JID.
 */
package com.eldalix.ttm.backend.app.tasks.xmpp;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.core.utils.Jid;

import javax.annotation.Nonnull;

public interface RosterPlatformInbound {

    @ObjectiveCName("setPlatformOutbound:")
    void setOutbound(@Nonnull RosterPlatformOutbound platformOutbound);

    @ObjectiveCName("fetchvCard:")
    void fetchVCard(@Nonnull Jid jid);
}
