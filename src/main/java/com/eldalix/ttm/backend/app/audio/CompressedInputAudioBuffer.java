/*
 * Holds a circular byte buffer of 10 * 2048 = 20480 bytes, a position counter starting at 0, a
 * 16000 sample rate and a listener slot. The listener receives compressed data together with a
 * marker flag and a data type.
 */
package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.app.audio.utils.CircularByteBuffer;
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CompressedInputAudioBuffer implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(CompressedInputAudioBuffer.class, Level.INFO);

    public int position = 0;

    public CompressedBufferListener listener;
    public CircularByteBuffer byteBuffer = new CircularByteBuffer(10 * 2048);
    public int sampleRate = 16000;

    public interface CompressedBufferListener {

        void onCompressedData(byte[] data, boolean marker, RangeContainer.DataType dataType);

    }

}
