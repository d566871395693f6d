package com.eldalix.android.babymonitor3g.audio;

/**
 * The array passed to onAudioData comes from a ring of 32 reused buffers and is overwritten 32
 * reads later, so copy it to keep it.
 */
public interface AudioDataListener {
    /**
     * Method is called each time a buffer of recorded samples was read. Don't modify the buffer.
     *
     * @param capturedSamples recorded PCM samples.
     */
    public void onAudioData(short[] capturedSamples);

    /**
     * Called when capture ends on a read error, a null recorder, or a failed open in start.
     */
    public void onAudioStopped();
}
