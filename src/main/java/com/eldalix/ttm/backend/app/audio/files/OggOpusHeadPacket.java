/*
 * Validates an OpusHead identification packet. It needs at least 19 bytes and the 8-byte magic,
 * then reads the little-endian fields in the order OggFileWriter writes them. Only
 * channelMappingFamily is kept; any value but 0 raises OggParseException, and the other fields are
 * discarded.
 */
package com.eldalix.ttm.backend.app.audio.files;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class OggOpusHeadPacket extends AbstractOggPacket {

    public int channelMappingFamily;

    public static final byte[] magic = "OpusHead".getBytes();

    public OggOpusHeadPacket(byte[] b) throws OggParseException {
        if (b.length < 19) throw new OggParseException("Opus head too short");
        ByteBuffer buffer = ByteBuffer.wrap(b);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte[] magic = new byte[OggOpusHeadPacket.magic.length];
        buffer.get(magic);
        if (!Arrays.equals(magic, OggOpusHeadPacket.magic)) throw new OggParseException("Unknown header");
        int version = buffer.get();
        int channelSetup = buffer.get();
        int preSkip = buffer.getShort();
        int inputSampleRate = buffer.getInt();
        int outputGain = buffer.getShort();
        channelMappingFamily = buffer.get();

        if (channelMappingFamily != 0) {
            throw new OggParseException("Only channel map supported is 0!");
        }

    }
}
