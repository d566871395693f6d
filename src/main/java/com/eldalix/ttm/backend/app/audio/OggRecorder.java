/*
 * Records audio chunks into an Ogg file and reloads the result into an OggPlayer for playback.
 * Chunks enter through inputSource, are metered by volumeProducer and are encoded by
 * encodingBuffer. The encoder callback sums the recorded time, reports the position and appends
 * each packet to writer while one exists. start opens a fresh writer over tempFile. stop detaches
 * the microphone, then flushes and closes the writer on the encoder's executor, so the flushed
 * tail reaches the file before it is closed and reloaded. Volume, position, error and stop events
 * reach listeners through MainThreadListener.
 */
package com.eldalix.ttm.backend.app.audio;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.eldalix.ttm.backend.app.audio.files.OggFileWriter;
import com.eldalix.ttm.backend.app.audio.files.OggParseException;
import com.eldalix.ttm.backend.app.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import pb.PbComm;

public class OggRecorder implements ManualRelease {

    public interface AudioFileRecorderListener {
        void onVolume(double volume);
        void onPosition(long position);
        void onError();
        void onStopped();
    }

    /**
     * The recording target. Each start creates a new OggFileWriter over this file, and stop loads
     * it into player.
     */
    public File tempFile;
    public OggPlayer player;
    public OggFileWriter writer;

    public final AudioManager audioManager = AudioManager.getInstance();
    public final AudioVolumeDataProducer volumeProducer = new AudioVolumeDataProducer(300, 700, 10.0f);
    public final AudioInputEncodingBuffer encodingBuffer = new AudioInputEncodingBuffer(PlatformClasses.getInstance().createInputEncoder(), false);

    /**
     * Stores every volume reading but notifies listeners only while recording.
     */
    public AudioVolumeDataProducer.AudioVolumeListener volumeListener = (volume, producer) -> {
        this.volume = volume;
        if (this.recording) {
            this.listeners.notifyListeners((listener) -> listener.onVolume(volume), false);
        }
    };

    public MainThreadListener<AudioFileRecorderListener> listeners;

    public static final Logger logger = TMLog.getLogger(OggRecorder.class, Level.INFO);
    public boolean recording = false;
    public double volume = 0.0f;
    /**
     * Milliseconds of encoded audio, summed per packet and reset to zero by start.
     */
    public long recordedMillis = 0;

    /**
     * Every chunk is metered and encoded as strong data. Packets reach the file only while
     * a writer exists, including those flushed when recording stops.
     */
    public final InputAudioSource inputSource = samples -> {
        volumeProducer.computeVolume(samples);

        encodingBuffer.writeSamples(samples, samples.length, false, AudioTypes.strongDataType);
    };

    public OggRecorder() {
        player = new OggPlayer();
        listeners = new MainThreadListener<>();
        volumeProducer.listeners.addListener(volumeListener);

        // Runs once per encoded packet.
        encodingBuffer.encodedDataProcessor = new EncodedDataProcessor() {
            @Override
            public void process(byte[] data, PbComm.AudioPacket.CodecType codecType, AudioInputEncodingBuffer buffer, int usedSamples, boolean marker, RangeContainer.DataType dataType) {
                // At 16000 samples per second, 320 samples add 20 ms. The compound assignment
                // truncates each sum to a whole millisecond, so 100 samples (6.25 ms) add 6.
                recordedMillis += usedSamples / 16000.0 * 1000.0;
                listeners.notifyListeners((listener) -> listener.onPosition(recordedMillis), false);
                synchronized (this) {
                    // A packet arriving while no writer exists still advances the position but is
                    // not written.
                    if (writer != null) {
                        try {
                            writer.writePacket(data);
                        }
                        catch (IOException e) {
                            logger.severe("Recording error" + e);
                            listeners.notifyListeners(AudioFileRecorderListener::onError, false);
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        try {
            // On failure the error is printed and tempFile stays null.
            tempFile = File.createTempFile(UUID.randomUUID().toString(), null);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public OggRecorder(File file) throws IOException, OggParseException {
        this();
        // The given file is loaded first, so an unreadable or malformed file throws before
        // anything is copied.
        player.setFile(file);
        try {
            if (file.exists()) {
                // The copy in tempFile is what start writes, so the given file itself is never
                // written. If copying fails, the error is logged and player keeps the original.
                Files.copy(file, tempFile);
                player.setFile(tempFile);
            }
        }
        catch (IOException e) {
            logger.severe("OGG file error" + e);
            e.printStackTrace();
        }
    }

    /**
     * A non-null previousError is passed to cb and listeners, and nothing starts. On success cb
     * receives onError(null).
     */
    public void start(ErrorCallback cb, Exception previousError) {
        if (previousError != null) {
            if (cb != null) {
                cb.onError(previousError);
            }
            listeners.notifyListeners(AudioFileRecorderListener::onError, false);
            return;
        }

        // zeroing recording variables
        volume = 0.0f;
        recordedMillis = 0;
        // The zeroed position is reported before the writer opens, so listeners see 0 even if
        // opening fails.
        listeners.notifyListeners((listener) -> listener.onPosition(0l), false);

        try {
            writer = new OggFileWriter(tempFile);
            // recording becomes true only after the writer opens successfully.
            recording = true;
            if (cb != null) {
                cb.onError(null);
            }
        }
        catch (IOException e) {
            listeners.notifyListeners(AudioFileRecorderListener::onError, false);
            if (cb != null) {
                cb.onError(e);
            }
            e.printStackTrace();
        }
    }

    public void stop() {
        // Throws IllegalStateException unless a successful start has not yet been followed by
        // stop.
        Preconditions.checkState(recording, "Cannot stop not running recording");

        synchronized (this) {
            // The volume timer stops and recording is cleared first, so volume notifications end
            // even before the microphone detaches.
            volumeProducer.stopTimer();
            recording = false;
            volume = 0.0f;
        }

        // Finishing waits for the microphone to detach. Then the encoder is flushed, and on the
        // encoder's thread, after the flushed tail is written, the file is closed and reloaded
        // into player.
        this.audioManager.detachMicrophone(this.inputSource, (inError) -> {
            encodingBuffer.flush();
            encodingBuffer.executor.execute(() -> {
                try {
                    writer.close();
                    writer = null;
                    player.setFile(tempFile);
                    listeners.notifyListeners(AudioFileRecorderListener::onStopped, false);
                }
                catch (Exception e) {
                    // Any failure here is reported as onError, including a close error or a bad
                    // file from setFile.
                    logger.severe("OGG file writer close" + e);
                    listeners.notifyListeners(AudioFileRecorderListener::onError, false);
                }
            });
        });

    }
}
