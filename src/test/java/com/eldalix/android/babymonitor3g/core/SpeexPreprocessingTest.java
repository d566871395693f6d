package com.eldalix.android.babymonitor3g.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.babymonitor3g.MyApp;
import com.eldalix.ttm.backend.app.audio.speexdsp.SpeexPreprocessor;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's speex settings (denoise, AGC to 18000) through AndroidSpeexPreprocessor on generated 16 kHz tones. */
@RunWith(RobolectricTestRunner.class)
public class SpeexPreprocessingTest {

    @Test
    public void steadyHumIsSuppressedButANewSoundPassesThrough() {
        MyApp.appContext = RuntimeEnvironment.getApplication();
        PlatformClasses.getInstance().speexPreprocessorClass = AndroidSpeexPreprocessor.class;
        SpeexPreprocessor preprocessor = new SpeexPreprocessor(320);
        short[] in = new short[16000 * 4], out = new short[in.length], frame = new short[320];
        for (int i = 0; i < in.length; i++) {
            double hum = 1000 * Math.sin(2 * Math.PI * 500 * i / 16000.0);
            double voice = i < 16000 * 3 ? 0 : 8000 * Math.sin(2 * Math.PI * 1500 * i / 16000.0);
            in[i] = (short) (hum + voice);
        }
        for (int f = 0; f < in.length / 320; f++) {
            System.arraycopy(in, f * 320, frame, 0, 320);
            preprocessor.implementation.processFrame(frame);
            System.arraycopy(frame, 0, out, f * 320, 320);
        }
        double humGain = AudioCodecTest.energy(out, 40000, 48000) / AudioCodecTest.energy(in, 40000, 48000);
        double voiceGain = AudioCodecTest.energy(out, 48800, 56800) / AudioCodecTest.energy(in, 48800, 56800);
        int crossings = 0;
        for (int i = 48801; i < 56800; i++) if ((out[i - 1] < 0) != (out[i] < 0)) crossings++;
        assertTrue(humGain < 0.25);
        assertTrue(voiceGain > 0.5);
        assertEquals(1500, crossings, 30); // 750 periods of 1.5 kHz in half a second
    }
}
