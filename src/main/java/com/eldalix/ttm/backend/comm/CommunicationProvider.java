/*
 * Contract for a component that sends messages and RPC requests, exposes a Guava EventBus and
 * reports its own Jid; the ObjectiveCName annotations fix the selector names used when the code is
 * translated to Objective-C.
 */
package com.eldalix.ttm.backend.comm;

import com.google.common.eventbus.EventBus;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;

public interface CommunicationProvider {


    @ObjectiveCName("sendMessage:")
    void sendMessage(AbstractMessage message);

    @ObjectiveCName("sendRpc:")
    void sendRpc(AbstractRpcRequest message);

    EventBus getEventBus();

    Jid getJid();
}
