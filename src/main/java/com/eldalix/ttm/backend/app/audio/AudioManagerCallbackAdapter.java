/*
 * Bridges the platform's two-method AudioManagerCallback to a single-method
 * SimpleAudioManagerCallback. Success is reported as a null error, while a failure is first
 * broadcast to the manager's listeners and then passed to the callback.
 */
package com.eldalix.ttm.backend.app.audio;

public class AudioManagerCallbackAdapter implements AudioManager.AudioManagerCallback {
    public final AudioManager audioManager;
    public final SimpleAudioManagerCallback callback;

    public AudioManagerCallbackAdapter(AudioManager audioManager, SimpleAudioManagerCallback callback) {
        this.audioManager = audioManager;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        AudioManager.notifyCallbackWithError(audioManager, callback, null);
    }

    @Override
    public void onError(Exception error) {
        this.audioManager.listeners.forEachListener(listener -> listener.onError(error));
        this.audioManager.notifyCallback(callback, error);
    }
}
