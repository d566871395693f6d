/*
 * Receives each encoded packet with its codec, the producing buffer, the number of samples it
 * covers, a marker flag and a data type.
 */
package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;

import pb.PbComm;

public interface EncodedDataProcessor {

    void process(
            byte[] data,
            PbComm.AudioPacket.CodecType codecType,
            AudioInputEncodingBuffer buffer,
            int usedSamples,
            boolean marker,
            RangeContainer.DataType dataType);

}
