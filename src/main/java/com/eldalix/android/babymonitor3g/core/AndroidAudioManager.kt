/*
 * Bridges the backend audio manager to Android audio. Each backend output source plays through its
 * own AudioOutput, kept in a map, and the shared AudioInput microphone feeds its data into a
 * backend input source. Output channels are created and disposed under the manager's lock, and
 * each AudioOutput is also locked while its playback is stopped or paused. The CPU option must be
 * set before a channel is created to decide whether that channel runs in low-latency mode.
 * Microphone start and stop transitions go to the listener registered through
 * setAudioFromPlatformListener.
 */
package com.eldalix.android.babymonitor3g.core

import com.eldalix.android.babymonitor3g.audio.AudioDataListener
import com.eldalix.android.babymonitor3g.audio.AudioInput
import com.eldalix.android.babymonitor3g.audio.AudioOutput
import com.eldalix.ttm.backend.app.audio.AudioManager
import com.eldalix.ttm.backend.app.audio.AudioManagerPlatformInbound
import com.eldalix.ttm.backend.app.audio.AudioManagerPlatformOutbound
import com.eldalix.ttm.backend.app.audio.InputAudioSource
import com.eldalix.ttm.backend.app.audio.OutputAudioSource

class AndroidAudioManager : AudioManagerPlatformInbound {

    /**
     * Null until setAudioFromPlatformListener runs; the safe calls drop any notifications sent
     * before then.
     */
    private var outbound: AudioManagerPlatformOutbound? = null
    /**
     * Read only when createOutputChannel builds a new AudioOutput, so changing it leaves channels
     * that are already open unchanged.
     */
    private var lowLatency: Boolean = false
    /**
     * Holds one AudioOutput per backend source, keyed by the source object.
     */
    private val outputs: HashMap<OutputAudioSource, AudioOutput> = hashMapOf()

    companion object {
    }

    override fun setAudioFromPlatformListener(outboundListener: AudioManagerPlatformOutbound) {
        this.outbound = outboundListener
    }

    /**
     * A channel that is not in the map still gets onSuccess, so disposing the same channel twice
     * reports success both times.
     */
    @Synchronized
    override fun disposeOutputChannel(channel: OutputAudioSource, cb: AudioManager.AudioManagerCallback) {
        val name = channel.channelName
        val out: AudioOutput? = outputs[channel]
        out?.let {
            synchronized(out) {
                try {
                    // The position listener is cleared first, so no position callback reaches the
                    // output while its thread is shut down.
                    out.audioTrack.setPlaybackPositionUpdateListener(null)
                    out.stop()
                    out.handlerThread?.quit()
                    out.handlerThread = null
                } catch (e: Exception) {
                    // failures while stopping are ignored
                }
                // Release runs outside the try, so the track is freed even when stopping threw.
                out.audioTrack.release()
                out.source.channelName
            }
        }

        outputs.remove(channel)
        cb.onSuccess()
    }

    /**
     * Uses the process-wide AudioInput; if start fails, the callback gets a bare Exception and no
     * data listener is installed.
     */
    override fun attachMicrophone(source: InputAudioSource, cb: AudioManager.AudioManagerCallback) {
        val audioInput = AudioInput.getInstance()
        if (!audioInput.start()) {
            cb.onError(Exception())
        } else {
            audioInput.dataListener = object: AudioDataListener {
                // Works as a pending flag. It starts false, so the first data after attach sends
                // no start notice. Each stop sets it, and the next data block sends notifyStarted
                // once. For example, the sequence stop, data, data gives notifyStopped, then
                // notifyStarted, then nothing more.
                var started: Boolean = false
                override fun onAudioStopped() {
                    outbound?.notifyStopped()
                    started = true
                }

                override fun onAudioData(ss: ShortArray?) {
                    if (started) {
                        outbound?.notifyStarted()
                        started = false
                    }
                    source.processAudioData(ss)
                }
            }
            cb.onSuccess()
        }
    }

    /**
     * The listener is cleared before stopping, so no data reaches the input source after detach;
     * success is always reported.
     */
    override fun detachMicrophone(cb: AudioManager.AudioManagerCallback) {
        val audioInput = AudioInput.getInstance()
        audioInput.dataListener = null
        audioInput.stop()
        cb.onSuccess()
    }

    /**
     * Any other option leaves the low-latency flag as it was.
     */
    override fun setAudioOption(option: AudioManager.AudioOptions) {
        when (option) {
            AudioManager.AudioOptions.CPU_OPTION_HIGH -> lowLatency = true
            AudioManager.AudioOptions.CPU_OPTION_LOW -> lowLatency = false
            else -> {}
        }

    }

    override fun setMicrophoneEnabled(enabled: Boolean) {
        // Sets each output's paused flag to the given value under that output's own lock before
        // the shared input is touched.
        for ((channel, out) in outputs) {
            synchronized(out) {
                out.paused = enabled
            }
        }
        var audioInput = AudioInput.getInstance()
        synchronized(audioInput) {
            if (enabled) {
                audioInput!!.stop()
            } else {
                // The input is started again only when its state is neither of the two values
                // checked here, so an input in either state is left alone.
                if (audioInput.state != 1 && audioInput.state != 2) {
                    audioInput.start()
                }
            }
        }
    }

    @Synchronized
    override fun createOutputChannel(outputAudioSource: OutputAudioSource, cb: AudioManager.AudioManagerCallback) {
        // A start failure reaches the callback as a bare Exception.
        val name = outputAudioSource.channelName
        val out = AudioOutput(outputAudioSource, lowLatency)
        if (!out.start()) {
            outputAudioSource.channelName
            cb.onError(Exception())
        } else {
            cb.onSuccess()
        }
        // Stored even when start failed, so a later dispose still releases the track.
        outputs[outputAudioSource] = out
    }
}
