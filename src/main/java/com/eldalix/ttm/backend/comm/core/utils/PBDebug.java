/*
 * Builds a short log label for an envelope from its top-level type and the name of the case set
 * inside it, for example "Message: " followed by the message case. Any other envelope type gives
 * "Unknown type!", including multipart or unset envelopes.
 */
package com.eldalix.ttm.backend.comm.core.utils;

import pb.PbComm;

public class PBDebug {
    public static String toDebugString(PbComm.Envelope envelope) {
        switch (envelope.getTypeCase()) {
            case MESSAGE:
                return new StringBuilder("Message: ").append(envelope.getMessage().getMessageCase().toString()).toString();
            case RPC_REQUEST:
                return new StringBuilder("RPCrequest: ").append(envelope.getRpcRequest().getRpcRequestCase().toString()).toString();
            case RPC_RESPONSE:
                return new StringBuilder("RPCResponse: ").append(envelope.getRpcResponse().getRpcResponseCase().toString()).toString();
            default:
                return "Unknown type!";
        }
    }
}
