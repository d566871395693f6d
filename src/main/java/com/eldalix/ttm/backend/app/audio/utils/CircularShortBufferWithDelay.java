/*
 * Short-sample ring buffer that always leaves the newest delay samples unread and releases only
 * what exceeds that backlog.
 */
package com.eldalix.ttm.backend.app.audio.utils;

import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;

public class CircularShortBufferWithDelay extends CircularShortBuffer {
    static {
        TMLog.getLogger(CircularShortBufferWithDelay.class, Level.INFO);
    }

    public final int delay;

    public CircularShortBufferWithDelay(final int bufferSize, final int delay) {
        super(bufferSize);
        this.delay = delay;
    }

    @Override
    public synchronized int read(final Object dest, final int offset, final int len, final RangeContainer.DataTypeWrapper dataType) {
        // Example: with delay 160, 200 samples available and len 100, this reads min(100, 40) =
        // 40; with 150 available the result is negative and 0 is returned.
        final int toRead = Math.min(len, getAvailable() - delay);
        if (toRead <= 0) { return 0;
        } else {
            return super.read(dest, offset, toRead, dataType);
        }
    }
}
