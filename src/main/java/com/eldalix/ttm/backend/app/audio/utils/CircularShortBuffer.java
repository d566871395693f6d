/*
 * Ring buffer of short samples with typed helpers. writeShorts tags every write with the default
 * data type. readShorts fills the destination from index 0 without asking for a type. toString
 * prints the whole backing array followed by both positions.
 */
package com.eldalix.ttm.backend.app.audio.utils;

import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;

public class CircularShortBuffer extends AbstractCircularBuffer {
    static {
        TMLog.getLogger(CircularShortBuffer.class, Level.INFO);
    }

    public CircularShortBuffer(final int bufferSize) {
        super(bufferSize);
        buffer = new short[bufferSize];
    }

    public short[] buffer;

    public final int readShorts(final short[] dest, final int len) {
        synchronized (this) {
            synchronized (this) {
                // Passing null as the wrapper makes the base read skip range lookups, so tracked
                // ranges for the consumed indices are left in the map.
                return read(dest, 0, len, null);
            }
        }
    }

    public final synchronized void writeShorts(final short[] data, final int len) {
        write(data, len, RangeContainer.DEFAULT_DATA_TYPE);
    }


    @Override
    public Object getBuffer() {
        return buffer;
    }


    @Override
    public String toString() {
        StringBuilder values = new StringBuilder("[");
        for (short value : buffer) {
            values.append((int) value + ",");
        }
        return "buff: " + values.append("]").toString() +
            "\nreadPos: " + readPos + " writePos: " + writePos;
    }
}
