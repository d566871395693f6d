/*
 * Base for RPC requests that expect a response of type T. asEnvelope runs buildRpcRequest, stamps
 * the request with a lazily created UUID, checks that a request case is set and wraps it in the
 * envelope. response copies that UUID onto the reply, logs both envelopes and sends the reply to
 * this request's sender. A request received from a peer needs from and uuid filled in first;
 * otherwise getUuid generates a fresh id and the reply carries that id instead.
 */
package com.eldalix.ttm.backend.comm.messages;

import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcProcessor;

import java.util.UUID;

import pb.PbComm;

public abstract class AbstractRpcRequest<T2 extends MessageLite, T extends AbstractRpcResponse> extends AbstractItem<T2> {
    public PbComm.RPCRequest.Builder pbRPCRequestBuilder = PbComm.RPCRequest.newBuilder();
    public PbComm.RPCRequest pbRpcRequest;
    public IRpcRequestCallback<T> callback;
    /**
     * Created on the first getUuid call if unset, so repeated asEnvelope calls reuse the same id.
     */
    public String uuid;

    public AbstractRpcRequest(T2 pbRpcRequest) {
        super(pbRpcRequest);
    }

    public AbstractRpcRequest() {
    }

    /**
     * Must set a request case on pbRPCRequestBuilder; asEnvelope adds the uuid afterwards.
     */
    public abstract void buildRpcRequest();

    /**
     * Converter to Envelope from current object
     *
     * @return Envelope object
     */
    @Override
    public PbComm.Envelope asEnvelope() {
        //Build request
        this.buildRpcRequest();

        //Generate uuid!
        this.pbRPCRequestBuilder.setUuid(getUuid());

        //Check if is set pbRPCRequestBuilder!
        Preconditions.checkState(this.pbRPCRequestBuilder.build().getRpcRequestCase() != PbComm.RPCRequest.RpcRequestCase.RPCREQUEST_NOT_SET, "Message content is not set in Messages class!");

        //Set to envelope
        pbEnvelopeBuilder.setRpcRequest(pbRPCRequestBuilder);

        return pbEnvelopeBuilder.build();
    }

    public PbComm.RPCRequest getPbRpcRequest() {
        return pbRpcRequest;
    }

    public IRpcRequestCallback<T> getCallback() {
        return callback;
    }

    public void setCallback(IRpcRequestCallback<T> callback) {
        this.callback = callback;
    }

    public String getUuid() {
        if (uuid == null) {
            this.generateUuid();
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPbRpcRequestBuilder(PbComm.RPCRequest.Builder pbRpcRequestBuilder) {
        this.pbRPCRequestBuilder = pbRpcRequestBuilder;
    }

    /**
     * Generating uuid.
     */
    public void generateUuid() {
        uuid = UUID.randomUUID().toString();
    }


    //RPC PART:

    public final boolean hasSpecialTimeout() {
        // True only for a positive override; the default -1.0 and also 0.0 both mean no special
        // timeout.
        return getSpecialTimeout() > 0.0;
    }

    // "-1" as NO SPECIAL TIMEOUT
    public double getSpecialTimeout() {
        return -1.0;
    }

    /**
     * Both asEnvelope calls in the log line rerun the build methods of the request and the
     * response.
     */
    public void response(final T response) {
        RpcProcessor rpcProcessor = MonitorComm.getInstance().rpcProcessor;

        //We have now the same uuid as request (reply to)
        response.setUuid(this.getUuid());

        rpcProcessor.log.fine(new StringBuilder("Reply: ")
                .append(this.asEnvelope())
                .append(" to: ").append(this.getFrom())
                .append(" response: ").append(response.asEnvelope()).toString());
        // Replies to the address the request came from, so from must have been set on the
        // receiving side.
        MonitorComm.sendProtobuffMessage(this.getFrom(), response);
    }
}
