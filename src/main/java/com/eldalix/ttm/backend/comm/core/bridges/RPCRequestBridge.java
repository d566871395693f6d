/*
 * Bridge whose Subscribe-annotated method receives AbstractRpcRequest events once an instance is
 * registered on a Guava EventBus.
 */
package com.eldalix.ttm.backend.comm.core.bridges;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;

public class RPCRequestBridge {
    public interface IRPCRequestBridge {
    }
    @Subscribe
    public void rpcRequestRecieved(AbstractRpcRequest abstractRpcRequest) {
        throw null;
    }
}
