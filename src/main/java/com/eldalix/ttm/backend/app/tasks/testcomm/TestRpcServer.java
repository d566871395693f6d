/*
 * Answers number-adder RPC requests posted on the shared event bus. Registration happens in the
 * constructor. Each request is answered through its own response method, with the number plus one
 * and a fixed text payload.
 */
package com.eldalix.ttm.backend.app.tasks.testcomm;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TestRpcServer {
    public static final Logger logger = TMLog.getLogger(TestRpcServer.class, Level.INFO);

    public TestRpcServer() {
        MonitorComm.getEventBus().register(this);
    }

    @Subscribe
    public void handleRpc(RpcRequests.NumberAdderRpcRequest rpcRequest) {
        logger.finest("Recieved RPC request: " + rpcRequest);

        // Example: a request carrying 41 gets a response with 42 and the repeated test text.
        RpcResponses.NumberAdderRpcResponse response = new RpcResponses.NumberAdderRpcResponse(rpcRequest.getNumber() + 1, "This is long very long result test. This is long very long result test. This is long very long result test. This is long very long result test. ");

        logger.finest("Replying with response: " + response);
        rpcRequest.response(response);
    }
}
