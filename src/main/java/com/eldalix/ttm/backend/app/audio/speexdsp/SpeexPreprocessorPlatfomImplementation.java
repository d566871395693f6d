/*
 * Contract each platform supplies: numeric-keyed int, float and control settings, short-sample
 * frame processing, and teardown through destroy.
 */
package com.eldalix.ttm.backend.app.audio.speexdsp;

import javax.annotation.Nonnull;

public interface SpeexPreprocessorPlatfomImplementation {
    void destroy();

    void processFrame(@Nonnull short audioSamples[]);

    void setIntParameter(int intParameter, int parameter);
    void setFloatParameter(int floatParameter, float parameter);

    void setControl(int controlParameter, int parameter);
}
