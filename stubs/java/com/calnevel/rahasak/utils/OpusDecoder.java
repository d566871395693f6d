// Stands in for com.calnevel.rahasak.utils.OpusDecoder (a JNI wrapper of libopus, not served): the members
// com.eldalix.android.codec calls, handed on to the pure-Java Opus of io.github.jaredmdobson:concentus.
package com.calnevel.rahasak.utils;

import io.github.jaredmdobson.concentus.OpusException;

public class OpusDecoder {
    private io.github.jaredmdobson.concentus.OpusDecoder decoder;

    public void init(int sampleRate, int channels) {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(sampleRate, channels);
        } catch (OpusException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Decodes one packet into buffer (room for frames samples per channel); returns the samples per channel. */
    public int decode(byte[] encoded, short[] buffer, int frames) {
        try {
            return decoder.decode(encoded, 0, encoded.length, buffer, 0, frames, false);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }
}
