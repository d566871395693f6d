/*
 * Wraps the library OpusDecoder, initialised with the given rate and channels, and keeps the frame
 * size alongside it.
 */
package com.eldalix.android.codec;

public class OpusDecoder {

    public final com.calnevel.rahasak.utils.OpusDecoder decoder;
    public final int framesize;

    public OpusDecoder(int rate, int channels, int framesize) {
        decoder = new com.calnevel.rahasak.utils.OpusDecoder();
        decoder.init(rate,channels);
        this.framesize = framesize;
    }
}
