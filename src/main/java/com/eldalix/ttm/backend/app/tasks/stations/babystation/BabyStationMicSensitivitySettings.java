/*
 * Passes volume readings from an AudioVolumeDataProducer on to weakly held listeners as
 * noise-level changes, alongside the local station settings. The constructor does all the wiring;
 * every volume event the producer sends becomes an onNoiseLevelChanged call on each listener.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.app.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.LocalBabyStationSettings;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

public class BabyStationMicSensitivitySettings implements ManualRelease {

    public LocalBabyStationSettings settings;
    public AudioVolumeDataProducer volumeDataProducer;
    public AudioVolumeDataProducer.AudioVolumeListener volumeListener;

    public WeakMainThreadListener<BabyStationMicSensitivitySettingsListener> listeners = new WeakMainThreadListener<>();

    public BabyStationMicSensitivitySettings(LocalBabyStationSettings settings, AudioVolumeDataProducer volumeDataProducer) {

        this.settings = settings;
        this.volumeDataProducer = volumeDataProducer;
        // The returned sensitivity is not stored.
        this.settings.getMicSensitivity();

        // Drops the source argument and forwards only the volume value.
        volumeListener = (volume, source) -> {
            listeners.notifyListeners(listener -> listener.onNoiseLevelChanged(volume), false);
        };

        // This registration keeps the lambda attached to the producer for as long as the producer
        // holds it.
        this.volumeDataProducer.listeners.addListener(volumeListener);
    }
}
