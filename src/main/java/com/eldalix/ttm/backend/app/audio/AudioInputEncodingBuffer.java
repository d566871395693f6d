/*
 * Collects PCM samples in a 16000-sample circular buffer. On a single worker thread, it cuts them
 * into frames of the encoder's size, optionally runs each frame through the Speex preprocessor,
 * encodes it, and hands the bytes to the EncodedDataProcessor. writeSamples appends samples on the
 * caller's thread, then queues a drain task. flush queues padding plus a final drain on the same
 * worker, so it runs after every earlier write. release stops the worker, destroys the
 * preprocessor and drops the encoder and processor, after which writeSamples fails its null
 * checks.
 */
package com.eldalix.ttm.backend.app.audio;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.speexdsp.SpeexPreprocessor;
import com.eldalix.ttm.backend.app.audio.utils.CircularShortBuffer;
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Buffer that encodes data, optionally using preprocessor of speex.
 * It has own thread for processing data
 */
public class AudioInputEncodingBuffer implements ManualRelease {

    public interface Encoder {
        @ObjectiveCName("encode:outputBuffer:")
        int encode(short[] data, byte[] outputBuffer);
        int getFrameSize();
    }

    /**
     * Writes happen under this object's lock on the caller's thread, and reads happen on the
     * worker inside synchronized (buffer).
     */
    public CircularShortBuffer buffer = new CircularShortBuffer(16000);

    public Encoder encoder;

    public EncodedDataProcessor encodedDataProcessor;

    /**
     * A single thread, so drain tasks and flushes run one at a time, in the order they were
     * submitted.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public int frameSize;
    public final SpeexPreprocessor preprocessor;
    public final boolean enablePreprocessing;
    /**
     * Scratch arrays reused for every frame and touched only on the worker. An encoded frame has
     * to fit in frameSize bytes.
     */
    public short[] frame;
    public byte[] encodedFrame;

    static {
        TMLog.getLogger(AudioInputEncodingBuffer.class, Level.INFO);
    }

    public AudioInputEncodingBuffer(Encoder encoder, boolean enablePreprocessing) {
        this.enablePreprocessing = enablePreprocessing;
        this.encoder = encoder;
        buffer.rangeTracking = true;

        frameSize = encoder.getFrameSize();
        // Created even when preprocessing is off, because release always destroys it.
        preprocessor = new SpeexPreprocessor(frameSize);
        frame = new short[frameSize];
        encodedFrame = new byte[frameSize];
    }

    public synchronized void writeSamples(short[] data, int length, boolean ended, RangeContainer.DataType dataType) {
        Preconditions.checkNotNull(encoder);
        Preconditions.checkNotNull(encodedDataProcessor);

        buffer.write(data, length, dataType);

        // Each write queues its own drain task. A task may find fewer than frameSize samples
        // because an earlier task already took them; it then does nothing.
        executor.execute(() -> {
            // Only whole frames are taken. Leftover samples wait for the next write or for flush
            // to pad them.
            while (buffer.getAvailable() >= frameSize) {
                boolean isLast = false;
                RangeContainer.DataTypeWrapper dataTypeWrapper = new RangeContainer.DataTypeWrapper();
                synchronized (buffer) {
                    buffer.read(frame, 0, frameSize, dataTypeWrapper);
                }

                // A frame is marked last only if this call passed ended and less than a full frame
                // remains after the read. With ended false, no frame from this path is ever last.
                if (buffer.getAvailable() < frameSize) {
                    if (ended) isLast = true;
                }

                // preprocess
                if (enablePreprocessing) {
                    Preconditions.checkState(frameSize == preprocessor.frameSize);
                    preprocessor.implementation.processFrame(frame);
                }

                // encode
                int encodedSize = encoder.encode(frame, encodedFrame);

                // Copied out because encodedFrame is overwritten by the next frame before the
                // processor might be done with it.
                byte[] encodedArray = new byte[encodedSize];
                System.arraycopy(encodedFrame, 0, encodedArray, 0, encodedSize);

                encodedDataProcessor.process(encodedArray, null, this, frameSize, isLast, dataTypeWrapper.dataType);
            }
        });
    }

    public synchronized void flush() {
        // Runs on the worker, after every earlier write has been encoded.
        executor.execute(this::flushPending);
    }

    /**
     * Runs on the worker, and being synchronized it also blocks writeSamples on other threads
     * while it pads and drains.
     */
    private synchronized void flushPending() {
        int pending = buffer.getAvailable();
        int suffixSize;

        // calculate missing space for whole frame
        if (pending % frameSize == 0) {
            suffixSize = 0;
        } else {
            if (pending > frameSize) {
                suffixSize = pending / frameSize * frameSize + frameSize;
            } else {
                suffixSize = frameSize;
            }
        }
        int suffixAppend = suffixSize - pending;

        if (suffixAppend > 0) {
            // pad with silence up to a whole frame
            buffer.write(new short[suffixAppend], suffixAppend, AudioTypes.strongDataType);
        }
        // process the rest that is already in the buffer, here on the worker, so that what is
        // queued after flush runs after the final frame
        while (buffer.getAvailable() >= frameSize) {
            boolean isLast = false;
            RangeContainer.DataTypeWrapper dataTypeWrapper = new RangeContainer.DataTypeWrapper();
            synchronized (buffer) {
                buffer.read(frame, 0, frameSize, dataTypeWrapper);
            }

            if (buffer.getAvailable() < frameSize) {
                // On this path the final frame is always marked last, whatever ended flag earlier
                // writes carried.
                isLast = true;
            }

            // preprocess
            if (enablePreprocessing) {
                Preconditions.checkState(frameSize == preprocessor.frameSize);
                preprocessor.implementation.processFrame(frame);
            }

            // encode
            int encodedSize = encoder.encode(frame, encodedFrame);

            byte[] encodedArray = new byte[encodedSize];
            System.arraycopy(encodedFrame, 0, encodedArray, 0, encodedSize);

            encodedDataProcessor.process(encodedArray, null, this, frameSize, isLast, dataTypeWrapper.dataType);
        }
    }

    @Override
    public void release() {
        // shutdownNow interrupts the worker and discards queued tasks, including a flush not yet
        // started.
        executor.shutdownNow();
        boolean interrupted = false;
        // Waits without a time limit. An interrupt during the wait is remembered and re-set
        // afterwards instead of cutting the wait short.
        while (true) {
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // The worker has terminated by now, so no frame is being preprocessed while the
        // preprocessor is destroyed.
        preprocessor.implementation.destroy();
        // Taking the lock lets a writeSamples already in progress finish first. Later calls then
        // fail checkNotNull.
        synchronized (this) {
            encodedDataProcessor = null;
            encoder = null;
        }
    }
}
