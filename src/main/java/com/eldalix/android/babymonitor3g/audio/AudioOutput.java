/*
 * Plays 16 kHz mono 16-bit PCM from an OutputAudioSource through a streaming AudioTrack. start
 * builds the track and a handler thread whose runnable wakes every 20 ms. Each run asks the source
 * for a number of samples sized by the time since the last write, then writes whatever comes back
 * unless paused. The write step and stop both hold this object's lock, so stop cannot release the
 * track partway through a write.
 */
package com.eldalix.android.babymonitor3g.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.eldalix.ttm.backend.app.audio.OutputAudioSource;

public class AudioOutput {

    public AudioTrack audioTrack;
    public Handler handler;
    /**
     * Static, so constructing one AudioOutput with earPiece set switches the stream type for every
     * later instance too, and nothing here switches it back to music.
     */
    public static int streamType = AudioManager.STREAM_MUSIC;
    public boolean paused = false;
    public OutputAudioSource source;
    public HandlerThread handlerThread;
    public long lastWriteTime;

    public AudioOutput(OutputAudioSource source, boolean earPiece) {
        this.source = source;
        if (earPiece) {
            streamType = AudioManager.STREAM_VOICE_CALL;
        }
    }

    public synchronized boolean start() {
        int bufferSize = AudioTrack.getMinBufferSize(AudioInput.SAMPLE_RATE_HZ, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;

        if (bufferSize < AudioInput.SAMPLE_RATE_HZ / 5)
            bufferSize = AudioInput.SAMPLE_RATE_HZ / 5; // minimum 3200 bytes

        audioTrack = new AudioTrack(streamType, AudioInput.SAMPLE_RATE_HZ,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.setVolume(AudioTrack.getMaxVolume());

        // An uninitialized track is released at once and start returns false before any handler
        // thread is created.
        if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.release();
            return false;
        }

        handlerThread = new HandlerThread("PlayingHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

            }
        };
        lastWriteTime = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                short[] tBuffer = source.getBuffer();
                // 16 samples per ms at 16 kHz
                long startDelay = (System.currentTimeMillis() - lastWriteTime) * 16;
                if (startDelay <= 0) startDelay = 20 * 16;
                // The request is sized from the elapsed milliseconds plus a 100-sample margin. For
                // example, a 30 ms gap asks for 30*16+100 = 580 samples, while a zero or negative
                // gap falls back to 20*16+100 = 420.
                startDelay += 100;
                // After a stall of about a second the time would ask for more than tBuffer holds
                startDelay = Math.min(startDelay, tBuffer.length);

                lastWriteTime = System.currentTimeMillis();

                // The return value is used as the count of shorts written from tBuffer. Zero or
                // less writes nothing, but the runnable still reschedules itself.
                int bytes = source.consumeAudioData(tBuffer, (int) startDelay);
                if (bytes > 0) {
                    synchronized (AudioOutput.this) {
                        if (tBuffer != null) {
                            // A track that has become uninitialized resets the source instead of
                            // playing.
                            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                                source.reset();
                            } else if (!paused) {
                                // A stopped track is restarted and flushed before the write, and
                                // lastWriteTime is reset so the next request size counts from this
                                // point.
                                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                                    audioTrack.play();
                                    audioTrack.flush();
                                    lastWriteTime = System.currentTimeMillis();
                                }
                                audioTrack.write(tBuffer, 0, bytes);
                            }
                        }
                    }
                }
                // Reposts itself every 20 ms until stop clears handlerThread.
                if (handlerThread != null) handler.postDelayed(this, 20);
            }
        }, 20);

        // The source is reset before the first poll, which runs 20 ms later.
        source.reset();
        audioTrack.getState();
        return true;
    }

    /**
     * Must follow a successful start, since handler and audioTrack are used without null checks.
     * The track is stopped and released, and the handler thread is quit.
     */
    public final synchronized void stop() {
        // Removing the pending callbacks first keeps the polling runnable from running again on
        // the quitting thread.
        handler.removeCallbacksAndMessages(null);
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        // Only an initialized track is paused, flushed and stopped, while the final flush and
        // release run in either case.
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.stop();
        }
        audioTrack.flush();
        audioTrack.release();
        lastWriteTime = System.currentTimeMillis();
    }
}
