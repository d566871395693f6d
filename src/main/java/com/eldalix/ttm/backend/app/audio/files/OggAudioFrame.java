/*
 * Audio page that always writes its granule, counted up from the given startGranule.
 */
package com.eldalix.ttm.backend.app.audio.files;

public class OggAudioFrame extends OggFrameOut {

    public OggAudioFrame(int sequenceNumber, long startGranule) {
        super(sequenceNumber);
        this.startGranule = startGranule;
        this.granuleSet = true;
    }


}
