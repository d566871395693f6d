/*
 * Adapts the native Speex preprocessor to the platform interface, with each method forwarding to
 * the matching preprocess call. setIntParameter initializes native state with a frame size and
 * sample rate. A second call throws until destroy clears the flag, so the sequence init, destroy,
 * init succeeds, while init followed directly by init throws.
 */
package com.eldalix.android.babymonitor3g.core;

import com.eldalix.android.codec.SpeexPreprocessor;
import com.eldalix.ttm.backend.app.audio.speexdsp.SpeexPreprocessorPlatfomImplementation;

public class AndroidSpeexPreprocessor extends SpeexPreprocessor implements SpeexPreprocessorPlatfomImplementation {

    public boolean initialized = false;

    @Override
    public void setIntParameter(int samples, int sampleRate) {
        if (initialized) throw new IllegalStateException("Speex is already init");
        initialized = true;

        preprocessInit(samples, sampleRate);
    }

    @Override
    public void setControl(int vadPeriod, int parameter) {
        preprocessCtlInt(vadPeriod, parameter);
    }

    @Override
    public void destroy() {
        initialized = false;
        preprocessStateDestroy();
    }

    @Override
    public void setFloatParameter(int vadPeriod, float parameter) {
        preprocessCtlFloat(vadPeriod, parameter);
    }

    @Override
    public void processFrame(short[] inputFrame) {
        preprocessRun(inputFrame);
    }
}
