/*
 * Frames each compressed audio packet with a 4-byte big-endian length prefix in the input buffer's
 * circular byte buffer, and drains everything buffered as one chunk once enough has built up or a
 * flush is asked for. The drained chunk goes to inputBuffer.listener, which the constructor sets
 * to a lambda that forwards to this object's listener. That listener must be assigned before the
 * first drain, or the lambda's precondition check throws. Direct-connection changes adjust the
 * position threshold that triggers a drain.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.audio.CompressedInputAudioBuffer;
import com.eldalix.ttm.backend.app.audio.utils.AbstractCircularBuffer;
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CompressedAudioBuffersForPacket implements DirectConnectionStateObserver, ManualRelease {
    public static Logger logger = TMLog.getLogger(CompressedAudioBuffersForPacket.class, Level.INFO);

    public CompressedInputAudioBuffer inputBuffer;
    public CompressedAudioListener listener;

    public CompressedAudioBuffersForPacket() {
        inputBuffer = new CompressedInputAudioBuffer();
        inputBuffer.listener = (data, flush, dataType) -> {
            Preconditions.checkNotNull(listener);
            listener.onAudioBuffer(data, flush, dataType);
        };
    }
    // region Public Interface

    public void writeAudio(byte[] data, int length, boolean flush, RangeContainer.DataType dataType) {
        // Position counts the caller's length values since the last drain and is compared with
        // sampleRate below.
        inputBuffer.position += length;
        Preconditions.checkNotNull(inputBuffer.listener);
        CompressedInputAudioBuffer.logger.fine("Audio mini packet with size: " + data.length + "flush: " + flush);

        // write length prefix
        {
            final AbstractCircularBuffer buffer = inputBuffer.byteBuffer;
            int value = data.length;
            // Big-endian encoding of the payload size, most significant byte first: a 300-byte
            // packet gives the bytes 0, 0, 1, 44.
            final byte[] lengthPrefix = new byte[]{ (byte)(value >>> 24), (byte)(value >>> 16), (byte)(value >>> 8), (byte)value };
            // The circular buffer itself is the lock, held for each write.
            synchronized (buffer) {
                buffer.write(lengthPrefix, lengthPrefix.length, dataType);
            }
        }

        // write data
        {
            final AbstractCircularBuffer buffer = inputBuffer.byteBuffer;
            synchronized (buffer) {
                buffer.write(data, data.length, dataType);
            }
        }

        int available = inputBuffer.byteBuffer.getAvailable();
        // Drains when more than 18432 bytes are buffered, when position passes sampleRate, or on
        // flush. The available > 0 test stops a flush with nothing buffered from sending an empty
        // chunk. Example: in direct mode, sampleRate is 1600, so packets whose lengths add up to
        // 1601 trigger a drain.
        if ((available > 18432 || inputBuffer.position > inputBuffer.sampleRate || flush)
                && available > 0)
        {
            byte[] dst = new byte[available];
            RangeContainer.DataTypeWrapper dataTypeWrapper = new RangeContainer.DataTypeWrapper();
            // The read reports the data type of what it returned through the wrapper, and that
            // type is passed on instead of the caller's.
            inputBuffer.byteBuffer.read(dst, 0, available, dataTypeWrapper);
            // Reset so the next threshold check counts only data written after this drain.
            inputBuffer.position = 0;
            CompressedInputAudioBuffer.logger.fine("Flush packet with size: " + available);
            inputBuffer.listener.onCompressedData(dst, flush, dataTypeWrapper.dataType);
        }
    }
    // endregion

    @Override
    public void onDirectConnectionEnabled(boolean enabled) {
        if (enabled) {
            // 16000 * .1f gives 1600, a tenth of the normal threshold, so drains happen about ten
            // times as often.
            inputBuffer.sampleRate = (int) (16000 * .1f);
        } else {
            inputBuffer.sampleRate = 16000;
        }
        logger.fine("Fast connection for audio buffers? " + enabled);
    }

    public interface CompressedAudioListener {
        void onAudioBuffer(byte[] data, boolean flush, RangeContainer.DataType dataType);
    }
}
