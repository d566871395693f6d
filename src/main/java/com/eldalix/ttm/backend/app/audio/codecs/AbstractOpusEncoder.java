/*
 * Base class for Opus encoders that gives every subclass a frame size of 320 unless it overrides
 * getFrameSize.
 */
package com.eldalix.ttm.backend.app.audio.codecs;

import com.eldalix.ttm.backend.app.audio.AudioInputEncodingBuffer;

public abstract class AbstractOpusEncoder implements AudioInputEncodingBuffer.Encoder {

    @Override
    public int getFrameSize() {
        return 320;
    }
}
