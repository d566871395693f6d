package com.eldalix.ttm.backend.app.audio.files;

/**
 * Opus data packet
 */
public class OggOpusDataPacket {
}
