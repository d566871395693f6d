package com.eldalix.android.babymonitor3g.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.codec.OpusEncoder;
import java.util.Arrays;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opus round trip on generated 16 kHz audio. */
@RunWith(RobolectricTestRunner.class)
public class AudioCodecTest {

    static double energy(short[] s, int from, int to) {
        double e = 0;
        for (int i = from; i < to; i++) e += (double) s[i] * s[i];
        return e / (to - from);
    }

    @Test
    public void opusRoundTripKeepsToneFrequencyAndEnergy() {
        // AndroidDefaultEncoder's own call (its base class waits for AudioInputEncodingBuffer to compile)
        OpusEncoder encoder = new OpusEncoder(16000, 1, 320);
        AndroidDefaultDecoder decoder = new AndroidDefaultDecoder();
        short[] tone = new short[16000], out = new short[16000], frame = new short[320], decoded = new short[320];
        for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 16000.0));
        byte[] packet = new byte[640];
        for (int f = 0; f < 50; f++) {
            System.arraycopy(tone, f * 320, frame, 0, 320);
            int size = encoder.encoderHw.encode(frame, encoder.framesize, packet);
            assertTrue(size > 0 && size < 200);
            assertEquals(320, decoder.decode(Arrays.copyOf(packet, size), decoded));
            System.arraycopy(decoded, 0, out, f * 320, 320);
        }
        int crossings = 0;
        for (int i = 8001; i < 16000; i++) if ((out[i - 1] < 0) != (out[i] < 0)) crossings++;
        assertEquals(1000, crossings, 20); // 500 periods of 1 kHz in the last half second
        assertEquals(1, energy(out, 8000, 16000) / energy(tone, 8000, 16000), 0.3);
    }
}
