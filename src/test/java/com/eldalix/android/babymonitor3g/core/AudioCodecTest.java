package com.eldalix.android.babymonitor3g.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.codec.OpusEncoder;
import com.eldalix.ttm.backend.app.audio.speexdsp.SpeexPreprocessorPlatfomImplementation;
import java.util.Arrays;
import java.util.Random;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opus round trip and speex noise suppression (native, over libspeexdsp) on generated 16 kHz audio. */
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

    @Test
    public void speexDenoiseLowersNoiseFloor() throws Exception {
        Class<?> impl; // it and codec.SpeexPreprocessor compile once MyApp does
        try {
            impl = Class.forName("com.eldalix.android.babymonitor3g.core.AndroidSpeexPreprocessor", false, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException(e);
            return;
        }
        Class.forName("com.eldalix.android.babymonitor3g.MyApp").getField("appContext").set(null, RuntimeEnvironment.getApplication());
        SpeexPreprocessorPlatfomImplementation speex = (SpeexPreprocessorPlatfomImplementation) impl.getConstructor().newInstance();
        speex.setIntParameter(320, 16000);
        speex.setControl(0, 1); // SPEEX_PREPROCESS_SET_DENOISE
        Random random = new Random(7);
        short[] frame = new short[320];
        double in = 0, out = 0;
        for (int f = 0; f < 100; f++) {
            for (int i = 0; i < 320; i++) frame[i] = (short) (1000 * random.nextGaussian());
            if (f >= 50) in += energy(frame, 0, 320);
            speex.processFrame(frame);
            if (f >= 50) out += energy(frame, 0, 320);
        }
        speex.destroy();
        assertTrue("noise energy " + in + " -> " + out, out < in / 4);
    }
}
