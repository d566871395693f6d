/*
 * Base for RPC responses: subclasses fill pbRPCResponseBuilder in buildRPCResponse. asEnvelope
 * adds the uuid field when the builder has none, then requires both a response case and a
 * non-empty uuid before wrapping the result in the envelope. AbstractRpcRequest.response sets the
 * uuid by copying the request's id.
 */
package com.eldalix.ttm.backend.comm.messages;

import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;

import pb.PbComm;

public abstract class AbstractRpcResponse<T extends MessageLite> extends AbstractItem<T> {

    public PbComm.RPCResponse pbRpcResponse;
    public String uuid;
    public PbComm.RPCResponse.Builder pbRPCResponseBuilder = PbComm.RPCResponse.newBuilder();


    public AbstractRpcResponse(T pbData) {
        super(pbData);
    }

    public AbstractRpcResponse() {
    }

    public PbComm.RPCResponse getPbRpcResponse() {
        return pbRpcResponse;
    }

    public void setPbRpcResponse(PbComm.RPCResponse pbRpcResponse) {
        this.pbRpcResponse = pbRpcResponse;
    }

    public abstract void buildRPCResponse();

    /**
     * Converter to Envelope from current object
     *
     * @return Envelope object
     */
    @Override
    public PbComm.Envelope asEnvelope() {
        this.buildRPCResponse();

        //Set uuid if the response doesnt have one
        if (this.pbRPCResponseBuilder.getUuid().length() == 0 && this.uuid != null) {
            this.pbRPCResponseBuilder.setUuid(this.uuid);
        }

        PbComm.RPCResponse rpcResponse = this.pbRPCResponseBuilder.build();

        //Check if is set pbRpcResponseBuilder!
        Preconditions.checkState(rpcResponse.getRpcResponseCase() != PbComm.RPCResponse.RpcResponseCase.RPCRESPONSE_NOT_SET, "RPCResponse content is not set in RpcResponses class!");
        // Throws IllegalStateException, with this item's toString in the message, when neither the
        // builder nor the field supplied an id.
        Preconditions.checkState(rpcResponse.getUuid().length() != 0, "UUID of response has to be set - " + this);

        pbEnvelopeBuilder.setRpcResponse(rpcResponse);
        return pbEnvelopeBuilder.build();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
