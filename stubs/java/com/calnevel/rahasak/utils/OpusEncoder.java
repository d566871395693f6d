// Stands in for com.calnevel.rahasak.utils.OpusEncoder (a JNI wrapper of libopus, not served): the members
// com.eldalix.android.codec calls, handed on to the pure-Java Opus of io.github.jaredmdobson:concentus.
package com.calnevel.rahasak.utils;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;

public class OpusEncoder {
    private io.github.jaredmdobson.concentus.OpusEncoder encoder;

    /** application: 2048 voip, 2049 audio, 2051 restricted low delay (libopus numbers). */
    public void init(int sampleRate, int channels, int application) {
        try {
            encoder = new io.github.jaredmdobson.concentus.OpusEncoder(sampleRate, channels, application == 2049
                ? OpusApplication.OPUS_APPLICATION_AUDIO : application == 2051
                ? OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY : OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (OpusException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Encodes frames samples per channel from buffer into out; returns the packet's length in bytes. */
    public int encode(short[] buffer, int frames, byte[] out) {
        try {
            return encoder.encode(buffer, 0, frames, out, 0, out.length);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }
}
