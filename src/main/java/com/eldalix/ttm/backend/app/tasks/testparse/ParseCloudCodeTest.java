/*
 * Loading the class obtains a logger for it at INFO level; the returned logger is not kept.
 */
package com.eldalix.ttm.backend.app.tasks.testparse;

import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;

public class ParseCloudCodeTest {
    static {
        TMLog.getLogger(ParseCloudCodeTest.class, Level.INFO);
    }
}
