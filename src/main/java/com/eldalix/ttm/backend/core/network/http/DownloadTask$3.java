/*
 * TimerTask whose run only logs a FINE line; it cancels nothing.
 */
package com.eldalix.ttm.backend.core.network.http;

import java.util.TimerTask;

public final class DownloadTask$3 extends TimerTask {
    @Override
    public void run() {
        DownloadTask.LOGGER.fine("Test to cancel task");
    }
}
