/*
 * Short-sample ring buffer that withholds data for protectionMillis after a write arrives in an
 * empty buffer, so a consumer sees nothing until that window has passed.
 */
package com.eldalix.ttm.backend.app.audio.utils;

import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CircularShortBufferWithTimeProtection extends CircularShortBuffer {
    public static final Logger logger = TMLog.getLogger(CircularShortBufferWithTimeProtection.class, Level.INFO);
    public final long protectionMillis;

    public CircularShortBufferWithTimeProtection(final int bufferSize,  final long protectionMillis) {
        super(bufferSize);
        this.protectionMillis = protectionMillis;
    }

    /**
     * Starts at 0, so before the first write the window has long expired and reads pass straight
     * through.
     */
    public long emptySince;

    @Override
    public synchronized void write(final Object data, final int len, final RangeContainer.DataType dataType) {
        // Only a write into an empty buffer restarts the window; writes while data is still held
        // leave it unchanged.
        if (getAvailable() == 0) {
            this.emptySince = System.currentTimeMillis();
        }

        super.write(data, len, dataType);
    }

    @Override
    public synchronized int read(final Object dest, final int offset, final int len, final RangeContainer.DataTypeWrapper dataType) {
        final long now = System.currentTimeMillis();
        // Inside the window, every read returns 0 even when data is waiting; the amount held is
        // only logged at fine level.
        if (now - emptySince < protectionMillis) {
            if (getAvailable() > 0) {
                logger.fine("Time protection - has amount " + getAvailable() + ", waited: " + (now - emptySince));
            }
            return 0;
        } else {
            return super.read(dest, offset, len, dataType);
        }
    }


}
