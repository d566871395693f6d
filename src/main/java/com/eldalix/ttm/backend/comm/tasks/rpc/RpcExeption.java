/*
 * Checked exception passed to RPC failure callbacks with a reason code; TIMEOUT is the only reason
 * defined.
 */
package com.eldalix.ttm.backend.comm.tasks.rpc;

public class RpcExeption extends Exception {

    public enum Reason {
        TIMEOUT
    }

    public Reason reason = null;

    public RpcExeption(Reason reason, String message) {
        super(message);
        
        this.reason = reason;
    }
}
