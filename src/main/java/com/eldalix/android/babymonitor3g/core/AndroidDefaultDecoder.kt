/*
 * Adapts the platform Opus decoder to the backend decoder type. The decoder is built once with
 * fixed arguments and decodes each packet using its own frame size.
 */
package com.eldalix.android.babymonitor3g.core

import com.eldalix.android.codec.OpusDecoder
import com.eldalix.ttm.backend.app.audio.codecs.AbstractOpusDecoder

class AndroidDefaultDecoder: AbstractOpusDecoder() {
    private val decoder: OpusDecoder

    init {
        this.decoder = OpusDecoder(16000, 1, 320)
    }

    override fun decode(input: ByteArray?, output: ShortArray?): Int {
        return decoder.decoder.decode(input, output, decoder.framesize)
    }
}
