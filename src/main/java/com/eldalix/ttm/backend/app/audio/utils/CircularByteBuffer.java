/*
 * Ring buffer whose storage is a byte array of bufferSize elements, handed to the shared read and
 * write logic.
 */
package com.eldalix.ttm.backend.app.audio.utils;

public class CircularByteBuffer extends AbstractCircularBuffer {
    public CircularByteBuffer(final int bufferSize) {
        super(bufferSize);
        buffer = new byte[bufferSize];
    }

    public byte[] buffer;


    @Override
    public Object getBuffer() {
        return buffer;
    }
}
