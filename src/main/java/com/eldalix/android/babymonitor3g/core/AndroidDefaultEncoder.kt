/*
 * Adapts the platform Opus encoder to the backend encoder type. It is built once with the same
 * fixed arguments as the decoder and encodes one frame per call.
 */
package com.eldalix.android.babymonitor3g.core

import com.eldalix.android.codec.OpusEncoder
import com.eldalix.ttm.backend.app.audio.codecs.AbstractOpusEncoder

class AndroidDefaultEncoder: AbstractOpusEncoder() {

    private val encoder: OpusEncoder

    init {
        this.encoder = OpusEncoder(16000, 1, 320)
    }

    override fun encode(input: ShortArray?, output: ByteArray?): Int {
        return encoder.encoderHw.encode(input, encoder.framesize, output)
    }
}
