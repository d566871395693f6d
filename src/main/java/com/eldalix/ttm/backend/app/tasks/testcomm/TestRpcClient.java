/*
 * Holds a counter that starts at 1, and a logger that the RPC callback also writes to.
 */
package com.eldalix.ttm.backend.app.tasks.testcomm;

import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TestRpcClient {
    public static final Logger logger = TMLog.getLogger(TestRpcClient.class, Level.INFO);

    public int counter;

    public TestRpcClient() {
        counter = 1;
    }

}
