/*
 * Sets out what the platform layer implements for AudioManager: attaching and detaching the
 * microphone, creating and disposing output channels, setting audio options and registering the
 * outbound listener. AudioManager calls attachMicrophone only for its first input source and
 * detachMicrophone only once no input sources remain. Each callback is expected to end in
 * onSuccess or onError.
 */
package com.eldalix.ttm.backend.app.audio;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * iOS/android class that provides user audio data to audio manager
 */
public interface AudioManagerPlatformInbound {
    @ObjectiveCName("attachMicrophoneWithInputSource:callback:")

    void attachMicrophone(@Nonnull final InputAudioSource source, @Nonnull final AudioManager.AudioManagerCallback callback);
    @ObjectiveCName("detachMicrophone:")

    void detachMicrophone(@Nonnull final AudioManager.AudioManagerCallback callback);

    void createOutputChannel(@Nonnull final OutputAudioSource audioSource, @Nonnull final AudioManager.AudioManagerCallback callback);

    void disposeOutputChannel(@Nonnull final OutputAudioSource audioSource, @Nonnull final AudioManager.AudioManagerCallback callback);

    @ObjectiveCName("setAudioFromPlatformListener:")
    void setAudioFromPlatformListener(@Nonnull AudioManagerPlatformOutbound listener);

    @ObjectiveCName("setAudioOption:")
    void setAudioOption(@Nonnull final AudioManager.AudioOptions options);

    void setMicrophoneEnabled(boolean enabled);
}
