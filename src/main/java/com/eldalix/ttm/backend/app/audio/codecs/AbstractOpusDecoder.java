/*
 * Base class for Opus decoders that gives every subclass a frame size of 320 unless it overrides
 * getFrameSize.
 */
package com.eldalix.ttm.backend.app.audio.codecs;

import com.eldalix.ttm.backend.app.audio.AudioOutputDecoder;

public abstract class AbstractOpusDecoder implements AudioOutputDecoder.Decoder {

    @Override
    public int getFrameSize() {
        return 320;
    }
}
