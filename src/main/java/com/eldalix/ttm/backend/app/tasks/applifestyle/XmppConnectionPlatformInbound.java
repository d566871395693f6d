/*
 * Calls that the connection layer makes into the platform's XMPP implementation, with Objective-C
 * selector names for the translated build; results come back through the outbound passed to
 * setOutbound. XmppConnection calls setOutbound in its constructor and connectToServer in connect,
 * and XmppClient sends presence through setStringPresenceStatus.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.core.utils.Jid;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface XmppConnectionPlatformInbound {

    /**
     * XmppConnection schedules this call to run when a connect attempt stays unresolved.
     */
    void initialize();

    void setOutbound(@Nonnull XmppConnection.XmppConnectionPlatformOutbound outbound);

    @ObjectiveCName("sendXmppMessageTo:type:subject:body:")
    void sendXmppMessageTo(@Nonnull Jid recipient, @Nonnull String messageType,
                           @Nonnull String subject, @Nonnull String body);

    @ObjectiveCName("connectToXmppServer:port:username:password:")
    void connectToServer(@Nonnull String host, int port, @Nonnull Jid jid, @Nonnull String password);

    @ObjectiveCName("setStringPresenceStatus:presencePayload:priority:")
    void setStringPresenceStatus(@Nonnull String presenceStatus, @Nullable String presencePayload, int priority);

    @ObjectiveCName("sendServerIqWithId:Type:xmlns:data:")
    void sendServerIq(@Nonnull String id, @Nonnull String type, @Nonnull String xmlns, @Nonnull String data);

    void disconnect();
}
