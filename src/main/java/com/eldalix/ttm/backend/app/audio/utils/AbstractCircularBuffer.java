/*
 * Fixed-size ring buffer over a backing array supplied by a subclass, copied with System.arraycopy
 * so the same logic serves byte and short storage. Writers advance writePos and readers advance
 * readPos, each wrapping to index 0 with at most two copies per call. Equal positions read as
 * empty. When rangeTracking is on, each written span is recorded in ranges with its data type so
 * that a read can report the type it consumed. With overwriteAllowed, a write that overtakes the
 * reader pushes readPos forward and drops the oldest unread data rather than failing.
 */
package com.eldalix.ttm.backend.app.audio.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public abstract class AbstractCircularBuffer {
    public static final Logger logger = TMLog.getLogger(AbstractCircularBuffer.class, Level.INFO);

    public final int bufferSize;
    /**
     * When false, a write that would pass the reader throws IllegalStateException; when true, the
     * oldest unread data is discarded instead.
     */
    public boolean overwriteAllowed = true;

    /**
     * Whether the data type of the written ranges is tracked.
     */
    public boolean rangeTracking = false;
    /**
     * Maps closed-open index spans of the backing array to the data type written there; it is only
     * filled while rangeTracking is true.
     */
    public final RangeContainer ranges = new RangeContainer();

    public AbstractCircularBuffer(final int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Points to position where we will start to read.
     */
    public volatile int readPos;
    public volatile int writePos;


    /**
     * Returns the backing array, whose component type must match the arrays given to write and
     * read, since System.arraycopy rejects mismatched arrays.
     */
    public abstract Object getBuffer();


    /**
     * Rewinds both positions to 0, which empties the buffer without clearing the array or the
     * ranges map.
     */
    public void reset() {
        readPos = 0;
        writePos = 0;
    }

    /**
     * Example: bufferSize 8, readPos 6 and writePos 2 means the data wraps, so 8 - (6 - 2) = 4
     * elements are unread.
     */
    public synchronized int getAvailable() {
        if (readPos <= writePos) {
            return writePos - readPos;
        } else {
            return bufferSize - (readPos - writePos);
        }
    }

    public synchronized void write(final Object data, final int len, @Nonnull final RangeContainer.DataType dataType) {
        // A single call may carry at most bufferSize elements; a longer write throws
        // IllegalStateException.
        Preconditions.checkState(len <= bufferSize, "Cannot write more data than buffer bufferSize");

        // The first copy runs from writePos to the array end and the rest wraps to index 0.
        // Example: bufferSize 8, writePos 6 and len 5 give a first part of 2 and a second part of
        // 3, leaving writePos at 3.
        final int firstPartLen = Math.min(len, bufferSize - writePos);

        // True when the reader sits ahead of the writer inside the span about to be filled, so
        // unread data would be replaced.
        if (readPos > writePos && readPos <= writePos + firstPartLen) { // We may be overwriting the old data
            if (!overwriteAllowed) {
                logger.severe("Buffer overflow (1)! (available: " + getAvailable() + "buffer length: " + bufferSize + ", data bufferSize: " + len + ")");
                throw new IllegalStateException("Buffer overflow (1)");
            } else {
                // Moving readPos to the end of the written span discards the overwritten elements
                // and, when tracking, their recorded ranges.
                final int overwrittenLen = writePos + firstPartLen;
                if (rangeTracking) {
                    ranges.removeRange(readPos, overwrittenLen - readPos);
                }
                readPos = overwrittenLen;
            }
        }
        System.arraycopy(data, 0, getBuffer(), writePos, firstPartLen);
        if (rangeTracking) {
            ranges.rangeMap.put(Range.closedOpen(writePos, writePos + firstPartLen), dataType);
        }

        writePos += firstPartLen;

        if (firstPartLen < len) {
            int secondPartLen = len - firstPartLen;

            // The wrapped part fills indices 0 up to secondPartLen, so any readPos not above that
            // end would be overrun.
            if (secondPartLen >= readPos) { // We may be overwriting the old data
                if (!overwriteAllowed) {
                    logger.severe("Buffer overflow (2)! (available: " + getAvailable() + "buffer length: " + bufferSize + ", data bufferSize: " + len + ")");
                    throw new IllegalStateException("Buffer overflow (2)");
                } else {
                    readPos = secondPartLen;
                }
            }

            System.arraycopy(data, firstPartLen, getBuffer(), 0, secondPartLen);
            if (rangeTracking) {
                ranges.rangeMap.put(Range.closedOpen(0, secondPartLen), dataType);
            }
            writePos = secondPartLen;
        }
    }

    public synchronized int read(final Object dest, final int offset, final int len, final RangeContainer.DataTypeWrapper dataType) {
        // An oversized request is only logged; the copy length is still capped by what is
        // available.
        if (len >= bufferSize) {
            logger.warning("Cannot read more data than buffer bufferSize (buffer size: " + bufferSize + ", requested: " + len + ")");
        }

        final int inBufferLen = getAvailable();

        final int dataLengthToRead = Math.min(inBufferLen, len);

        final int firstPartLen = Math.min(bufferSize - readPos, dataLengthToRead);

        if (firstPartLen < 0) {
            logger.severe("Wrong data len for first part: offset: " + offset + " requestedLen: " + len + ", inBufferLen: " + inBufferLen + ", dataLengthToRead: " + dataLengthToRead + ", bufferSize: " + bufferSize + ", readPosition: " + readPos);
        }

        System.arraycopy(getBuffer(), readPos, dest, offset, firstPartLen);
        // Types are looked up and removed only when the caller passes a wrapper and tracking is
        // on; otherwise the recorded ranges for these indices stay in the map.
        final RangeContainer.DataType firstPartType = (dataType == null || !rangeTracking) ? null : ranges.removeRange(readPos, firstPartLen);

        readPos += firstPartLen;

        RangeContainer.DataType secondPartType = null;
        if (dataLengthToRead > firstPartLen) {
            int secondPartLen = dataLengthToRead - firstPartLen;
            System.arraycopy(getBuffer(), 0, dest, offset + firstPartLen, secondPartLen);
            secondPartType = (dataType == null || !rangeTracking) ? null : ranges.removeRange(0, secondPartLen);
            readPos = secondPartLen;
        }

        // The first part's type is reported if there is no second part or if the first part is
        // preferred; otherwise the wrapped part's type is reported.
        if (dataType != null && rangeTracking) {
            dataType.dataType =
                (secondPartType == null ||
                    firstPartType.preferred) ?
                    firstPartType :
                    secondPartType;
        }

        return dataLengthToRead;
    }
}
