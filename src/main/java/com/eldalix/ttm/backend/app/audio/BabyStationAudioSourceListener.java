/*
 * Receives volume readings and encoded packets from the baby station source.
 */
package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;

public interface BabyStationAudioSourceListener {

    void onVolume(double volume);

    void onEncodedData(byte[] data, int samples, boolean marker, RangeContainer.DataType dataType);

}
