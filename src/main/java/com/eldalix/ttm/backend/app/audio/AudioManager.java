/*
 * Acts as the shared audio hub between app-side sources and the platform audio layer. getInstance
 * builds the manager once, takes the platform inbound object from PlatformClasses and registers
 * platformOutbound with it, which relays start and stop to listeners. Input sources are kept in a
 * list. The first attach hands one shared pusher to the platform, and the pusher fans samples out
 * to a snapshot of all sources on the audio executor. Removing the last source detaches the
 * microphone. Attach, detach and output-channel operations report back through a
 * SimpleAudioManagerCallback, where a null error means success.
 */
package com.eldalix.ttm.backend.app.audio;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.DefinedThreads;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AudioManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully set-up manager.
     */
    public static volatile AudioManager instance;
    public static Logger logger = TMLog.getLogger(AudioManager.class, Level.INFO);

    /**
     * Receives start and stop from the platform, plus errors from any failed platform operation
     * through AudioManagerCallbackAdapter.
     */
    public MulticastListener<AudioManagerListener> listeners = new MulticastListener<>();

    /**
     * Notified once each attach or detach settles. onMicrophoneAttached fires even when the attach
     * failed.
     */
    public MulticastListener<AudioManagerMicrophoneConnectionListener> microphoneListeners = new MulticastListener<>();

    public enum AudioOptions {
        ENABLE_VOICE_CANCELATION,
        DISABLE_VOICE_CANCELATION,
        START_ANDROID_IN_CALL,
        STOP_ANDROID_IN_CALL,
        CPU_OPTION_HIGH,
        CPU_OPTION_LOW
    }

    public AudioManagerPlatformInbound platformInbound;

    /**
     * Both lists are guarded by this object's lock, and every method that changes them is
     * synchronized.
     */
    public final ArrayList<OutputAudioSource> outputSources = new ArrayList<>();
    public final ArrayList<InputAudioSource> inputSources = new ArrayList<>();

    public static AudioManager getInstance() {
        if (instance == null) {
            synchronized (AudioManager.class) {
                if (instance == null) {
                    AudioManager manager = new AudioManager();
                    PlatformClasses platformClasses = PlatformClasses.getInstance();
                    AudioManagerPlatformInbound platformInbound;
                    // The platform inbound object must already be set in PlatformClasses, or the
                    // call on the next lines throws NullPointerException.
                    synchronized (platformClasses) {
                        platformInbound = platformClasses.audioManagerPlatformInbound;
                    }
                    manager.platformInbound = platformInbound;
                    // Registered before instance is published, so no caller can see a manager the
                    // platform cannot notify.
                    manager.platformInbound.setAudioFromPlatformListener(manager.platformOutbound);
                    instance = manager;
                }
            }
        }

        return instance;
    }

    /**
     * Source of data used to retransmit data to our internal targets.
     */
    public final InputAudioSource inputSourceDataPusher = samples -> {
        // Moves delivery onto the audio executor, away from the thread the platform calls in on.
        DefinedThreads.audioExecutor.execute(() -> {
            final ArrayList<InputAudioSource> sources;
            synchronized (AudioManager.this) {
                // A snapshot, so attach and detach can change the list while samples are delivered
                // without holding the lock.
                sources = new ArrayList<>(inputSources);
            }
            for (InputAudioSource source : sources) {
                logger.finest("Pushing data to source " + source);
                source.processAudioData(samples);
            }
        });
    };

    /**
     * Example: sources A and B are attached. Detaching A leaves one source and succeeds at once;
     * detaching B empties the list and asks the platform to detach. If the list is already empty,
     * even a source that was never attached triggers a platform detach.
     */
    public final synchronized void detachInputSource(InputAudioSource source, @Nullable final SimpleAudioManagerCallback callback) {
        logger.fine("detachMicrophone " + source);

        SimpleAudioManagerCallback simpleAudioManagerCallback = error -> {
            // Listeners hear about the detach before the caller's callback runs.
            microphoneListeners.forEachListener(listener -> listener.onMicrophoneDetached(source));

            // finish with callback
            notifyCallback(callback, error);
        };

        inputSources.remove(source);
        if (inputSources.size() == 0) {
            // remove audio source from platform that records
            platformInbound.detachMicrophone(new AudioManagerCallbackAdapter(this, simpleAudioManagerCallback));
        } else {
            // A null error reports success, because the platform microphone keeps running for the
            // remaining sources.
            simpleAudioManagerCallback.onError(null);
            return;
        }
    }

    /**
     * Handed to the platform in getInstance, where it turns platform start and stop events into
     * listener calls.
     */
    public final AudioManagerPlatformOutbound platformOutbound = new AudioManagerPlatformOutbound() {
        @Override
        public void notifyStarted() {
            listeners.forEachListener(AudioManagerListener::onStarted);
        }

        @Override
        public void notifyStopped() {
            listeners.forEachListener(AudioManagerListener::onStopped);
        }
    };

    /**
     * Callbacks for user operations like conmnect, disconnect... it's not for input/output state
     */
    public interface AudioManagerCallback {
        void onSuccess();
        void onError(Exception e);
    }

    /**
     * Passes the error on; null reports success.
     */
    public static void notifyCallbackWithError(AudioManager audioManager, SimpleAudioManagerCallback callback, Exception error) {
        audioManager.notifyCallback(callback, error);
    }

    /**
     * A null callback is ignored. Otherwise the callback is handed to PlatformThreading.execute
     * rather than called directly.
     */
    public final void notifyCallback(@Nullable final SimpleAudioManagerCallback callback, @Nullable final Exception error) {
        if (callback != null) {
            PlatformThreading.execute(() -> {
                callback.onError(error);
            });
        }
    }

    /**
     * Method to set audio options like voice cancelation on the platform
     */
    public synchronized void setAudioOptions( AudioOptions option) {
        // Gets no callback, so the platform's handling of the option is not reported back.
        platformInbound.setAudioOption(option);
    }



    synchronized public void disposeOutputChannel( @Nonnull OutputAudioSource audioSource, @Nullable final SimpleAudioManagerCallback callback) {
        logger.fine("disposeOutputChannel " + audioSource);

        // Throws IllegalStateException for a source that was never created. The source is reset
        // before it leaves the list.
        Preconditions.checkState(outputSources.contains(audioSource));
        audioSource.reset();
        outputSources.remove(audioSource);

        // Platform errors reach both the listeners and the caller through the adapter.
        platformInbound.disposeOutputChannel(audioSource, new AudioManagerCallbackAdapter(this, error -> {
            notifyCallback(callback, error);
        }));
    }

    synchronized public void detachMicrophone( InputAudioSource audioSource, @Nullable final SimpleAudioManagerCallback callback) {
        // Behaves exactly like detachInputSource; the two share the same rules.
        detachInputSource(audioSource, callback);
    }

    synchronized public void createOutputChannel( @Nonnull OutputAudioSource audioSource, @Nullable final SimpleAudioManagerCallback callback) {
        logger.fine("createOutputChannel " + audioSource);

        // A source can have at most one channel at a time.
        Preconditions.checkState(!outputSources.contains(audioSource), "Channel for this audio source already there!");

        // Added before the platform call. It stays in the list even if the platform later reports
        // an error, and only disposeOutputChannel removes it.
        this.outputSources.add(audioSource);

        // The callback may be null, because the adapter passes it to notifyCallback, which skips
        // null.
        platformInbound.createOutputChannel(audioSource, new AudioManagerCallbackAdapter(AudioManager.this, callback));
    }



    /**
     * Every source joins inputSources at once; the first one is removed again if the platform
     * fails to attach.
     */
    synchronized public void attachMicrophone( @Nonnull InputAudioSource audioSource, @Nullable final SimpleAudioManagerCallback callback) {
        logger.fine("attachMicrophone " + audioSource);

        // listen after microphone is attached - that's why we call it here
        SimpleAudioManagerCallback simpleAudioManagerCallback = error -> {

            // Only a platform failure reaches here with an error, and that happens only for the
            // source that started the microphone.
            if (error != null) {
                synchronized (AudioManager.this) {
                    inputSources.remove(audioSource);
                }
            }

            microphoneListeners.forEachListener(listener -> listener.onMicrophoneAttached(audioSource));

            // finish with callback
            notifyCallback(callback, error);
        };

        // Example: attaching A makes the size 1, so the platform is asked to start recording.
        // Attaching B makes the size 2 and succeeds at once, because B shares A's running
        // microphone.
        inputSources.add(audioSource);

        // A single entry means nothing was recording before, so the shared pusher is handed to the
        // platform.
        if (inputSources.size() == 1) {
            // create audio record with our listener that distributes data
            this.platformInbound.attachMicrophone(inputSourceDataPusher, new AudioManagerCallbackAdapter(this, simpleAudioManagerCallback));
        } else {
            // A null error reports success without calling the platform.
            simpleAudioManagerCallback.onError(null);
            return;
        }
    }


}
