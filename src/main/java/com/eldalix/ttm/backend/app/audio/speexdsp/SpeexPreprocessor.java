/*
 * Wraps a platform-specific preprocessor chosen at run time. The constructor reads the
 * implementation class from the PlatformClasses singleton and creates an instance of it by
 * reflection. It then passes a fixed set of integer, float and control settings to that instance,
 * so the instance is configured before any frame is processed.
 */
package com.eldalix.ttm.backend.app.audio.speexdsp;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;

public class SpeexPreprocessor implements ManualRelease {

    public final SpeexPreprocessorPlatfomImplementation implementation;
    public final int frameSize;

    public SpeexPreprocessor(final int frameSize) {
        // The class is read from the shared platform configuration each time a preprocessor is
        // constructed, so whatever class is held there at that moment is the one used.
        final Class<? extends SpeexPreprocessorPlatfomImplementation> implementationClass =
            PlatformClasses.getInstance().speexPreprocessorClass;
        SpeexPreprocessorPlatfomImplementation createdImplementation;
        try {
            // Any failure of the no-argument instantiation surfaces as an unchecked
            // RuntimeException with no message.
            createdImplementation = implementationClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException();
        }
        this.implementation = createdImplementation;
        this.frameSize = frameSize;

        implementation.setIntParameter(frameSize, 16000);

        // Preprocessor control requests and their values
        implementation.setControl(0, 1);
        implementation.setControl(8, 0);
        implementation.setControl(2, 1);
        implementation.setFloatParameter(6, 18000.0f);
        implementation.setControl(26, 3);
    }
}
