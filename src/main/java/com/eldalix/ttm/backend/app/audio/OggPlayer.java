/*
 * Plays an Ogg Opus file through the audio manager. setFile opens the file, checks that the header
 * and tags frames are present, and stores the last granule as the file length. play rewinds to
 * zero and registers the player as an output channel. The output then calls consumeAudioData,
 * which drains pcmBuffer; when fewer than 800 samples remain, it submits fillBuffer on a
 * single-thread executor to decode one more Ogg frame. All positions are kept in granules at 48000
 * per second, and reader.seeking marks end of file, which stops playback and reports onFinished on
 * the main thread.
 */
package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.app.audio.files.OggFileReader;
import com.eldalix.ttm.backend.app.audio.files.OggFrameIn;
import com.eldalix.ttm.backend.app.audio.files.OggOpusHeadPacket;
import com.eldalix.ttm.backend.app.audio.files.OggOpusTagsPacket;
import com.eldalix.ttm.backend.app.audio.files.OggParseException;
import com.eldalix.ttm.backend.app.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.app.audio.utils.CircularShortBuffer;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.UUIDUtils;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OggPlayer implements OutputAudioSource, ManualRelease, PlayerInterface {

    public static final Logger logger = TMLog.getLogger(OggPlayer.class, Level.INFO);

    public final AudioManager audioManager = AudioManager.getInstance();
    /**
     * setFile fills this with the file's last granule, and getPosition reports it, so it is the
     * length rather than the playback point.
     */
    public long granularPosition;
    /**
     * Playback point in granules, set by seek and advanced by consumeAudioData.
     */
    public long playedSamples = 0;
    public short[] buffer = new short[16000];
    /**
     * Decoder output for one packet at a time: 48000 shorts.
     */
    public short[] decodeBuffer = new short[48000];
    /**
     * Decoded samples waiting for consumeAudioData, filled one Ogg frame at a time by fillBuffer.
     */
    public CircularShortBuffer pcmBuffer = new CircularShortBuffer(48000);
    public AudioOutputDecoder.Decoder decoder = PlatformClasses.getInstance().createOutputDecoder();

    public OggFileReader reader;

    public boolean playing = false;
    /**
     * Gates consumeAudioData, while playing tracks whether an output channel is registered.
     */
    public boolean active = false;
    public long currentPosition;

    public MainThreadListener<AudioFilePlayerListener> listeners = new MainThreadListener<>();
    /**
     * A single thread, so fillBuffer tasks run one after another in the order they were submitted.
     */
    public ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    public String channelName;

    public interface AudioFilePlayerListener {
        void onPosition(long position);
        void onFinished();
    }

    public OggPlayer() {
        new AudioVolumeDataProducer(300, 700, 12.0f);
        channelName = UUIDUtils.randomUuid();
    }

    public void seek(long positionMillis) {
        // Converts milliseconds to granules at 48000 per second: 1500 ms gives 72000.
        long pos = (int)(positionMillis / 1000.0 * 48000.0);

        if (reader != null) {
            try {
                reader.seekToGranule(pos);
                // The positions change only after seekToGranule succeeds; on IOException they keep
                // their old values.
                currentPosition = pos;
                playedSamples = pos;

                // Drops samples decoded before the seek, so they are not played after it.
                pcmBuffer.reset();

                synchronized (this) {
                    decodeExecutor.submit(() -> fillBuffer());
                }
            }
            catch (IOException e) {
                logger.severe("Cannot seek to " + positionMillis);
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts granularPosition to milliseconds; for example, 144000 gives 3000.
     */
    public long getPosition() {
        return samplesToMillis(granularPosition);
    }

    public void play() {
        // Only the first call with a file loaded rewinds to zero and registers the output channel.
        // Later calls just set active again.
        if (!this.playing && reader != null && !playing) {
            seek(0);
            this.audioManager.createOutputChannel(this, null);
            this.playing = true;
        }
        if (!active) {
            active = true;
        }
    }

    public void stop() {
        if (playing) {
            active = false;
            playing = false;
            this.audioManager.disposeOutputChannel(this, null);
        }
    }

    /**
     * After release the executor accepts no new tasks, so no further seek or refill can be
     * submitted.
     */
    public void release() {
        logger.fine("oggPlayer - release");

        if (playing) {
            this.audioManager.disposeOutputChannel(this, null);
        }
        if (reader != null && reader.channel.isOpen()) {
            try {
                reader.channel.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        listeners.release();
        decodeExecutor.shutdown();
    }

    @Override
    public int consumeAudioData(short[] buffer, int samplesRequested) {
        if (active) {
            boolean bufferEmpty = false;

            synchronized (pcmBuffer) {
                bufferEmpty = pcmBuffer.getAvailable() == 0;
            }

            // Set by fillBuffer at end of file. With nothing left to play, playback stops on the
            // main thread and onFinished fires.
            if (bufferEmpty && reader.seeking) {
                // Cleared here at once, so calls arriving before the main thread runs stop return
                // 0.
                active = false;
                PlatformThreading.runOnMainThread(() -> {
                    OggPlayer.this.stop();
                    listeners.notifyListeners(AudioFilePlayerListener::onFinished, false);
                });
                return 0;
            }

            int pcmDataLen = pcmBuffer.readShorts(buffer, samplesRequested);

            // Refills ahead of demand once fewer than 800 samples remain, one frame per submitted
            // task.
            if (pcmBuffer.getAvailable() < 800) {
                if (!reader.seeking) {
                    synchronized (this) {
                        decodeExecutor.submit(() -> fillBuffer());
                    }
                }
            }

            // Each consumed sample counts as three granules, so 320 samples add 960.
            playedSamples += 48000 * pcmDataLen / 16000;

            listeners.notifyListeners((listener) -> listener.onPosition(samplesToMillis(playedSamples)), false);
            return pcmDataLen;
        }
        return 0;
    }

    /**
     * Reads one frame while holding the reader's lock and decodes every packet into pcmBuffer. End
     * of file sets reader.seeking instead of propagating the exception.
     */
    private void fillBuffer() {
        OggFrameIn frame = null;
        synchronized (reader) {
            try {
                frame = OggFrameIn.readFrame(reader.channel, true);
            }
            catch (EOFException e) {
                OggFileReader.logger.fine("next packet exeption - " + e);
                reader.seeking = true;
            }
        }
        if (frame != null) {
            currentPosition = frame.granulePosition;
            for (byte[] decodeInBuffer: frame.packets) {
                int outPcmLen = decoder.decode(decodeInBuffer, decodeBuffer);
                pcmBuffer.writeShorts(decodeBuffer, outPcmLen);
            }
        }
    }

    @Override
    public short[] getBuffer() {
        return buffer;
    }

    /**
     * An active playback is stopped and reported as finished before the player switches files.
     */
    public void setFile(File file) throws IOException, OggParseException {
        if (active) {
            stop();
            listeners.notifyListeners(AudioFilePlayerListener::onFinished, false);
        }

        if (reader != null && reader.channel.isOpen()) {
            try {
                reader.channel.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // This local reader shadows the field, and the field is replaced only after the header and
        // tags frames are read.
        OggFileReader reader = new OggFileReader(file);
        synchronized (reader) {
            reader.channel = (new FileInputStream(reader.file)).getChannel();
            reader.fileLength = reader.channel.size();

            OggFrameIn header = OggFrameIn.readFrame(reader.channel, true);
            OggFrameIn tags = OggFrameIn.readFrame(reader.channel, true);
            // rangeStart marks where the audio frames begin, right after the two header frames.
            reader.rangeStart = reader.channel.position();

            OggOpusHeadPacket headPacket = null;
            OggOpusTagsPacket tagsPacket = null;
            // A missing header or tags frame closes the new channel and throws OggParseException.
            if (header == null || tags == null) {
                reader.channel.close();
                throw new OggParseException("OGG - bad header in " + reader.file);
            } else {
                headPacket = new OggOpusHeadPacket(header.packets.get(0));
                tagsPacket = new OggOpusTagsPacket(tags.packets.get(0));
                reader.findLastPacket();
                reader.seekToGranule(0);
            }
        }
        this.reader = reader;
        granularPosition = reader.lastGranule;
        logger.fine("setFile " + file + " with granular position = " + granularPosition);
    }

    /**
     * Pausing is not supported: reset and setPaused do nothing, and isPaused always returns false.
     */
    @Override
    public void reset() {
    }

    @Override
    public void setPaused(boolean paused) {
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    /**
     * Converts granules to whole milliseconds, truncating: 72000 gives 1500, and 100 gives 2.
     */
    public final long samplesToMillis(long samples) {
        return (int)(samples / 48000.0f * 1000.0f);
    }

    @Override
    public String getChannelName() {
        return channelName;
    }
}
