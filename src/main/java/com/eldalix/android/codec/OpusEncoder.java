/*
 * Wraps the library OpusEncoder, initialised with the given rate and channels and a fixed third
 * argument of 2048. The frame size is stored for callers.
 */
package com.eldalix.android.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OpusEncoder {

    public com.calnevel.rahasak.utils.OpusEncoder encoderHw;
    /**
     * Not passed to the encoder; it is held only on this object.
     */
    public final int framesize;

    public OpusEncoder(int rate, int channels, int framesize) {
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        encoderHw = new com.calnevel.rahasak.utils.OpusEncoder();
        this.framesize = framesize;

        short[] audio = new short[framesize];
        byte[] encoded = new byte[framesize];
        encoderHw.init(rate,channels,2048);
    }

}
