/*
 * Common parent of the Opus head and tags packet parsers, holding the packet-type enum.
 */
package com.eldalix.ttm.backend.app.audio.files;

public class AbstractOggPacket {


    public enum OggPacketType {
        OpusHead, OpusTags, OpusAudio
    }
}
