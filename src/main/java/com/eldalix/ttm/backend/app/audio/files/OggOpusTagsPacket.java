/*
 * Validates an OpusTags packet. It checks the 8-byte magic, reads a length-prefixed UTF-8 vendor
 * string, then a count of length-prefixed UTF-8 comments, each split into key and value at the
 * first '='. readBytes rejects any length below zero or beyond the bytes left with
 * OggParseException. Results are built in locals and not stored.
 */
package com.eldalix.ttm.backend.app.audio.files;

import com.google.common.collect.ImmutableMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

public class OggOpusTagsPacket extends AbstractOggPacket {

    public static final byte[] magic = "OpusTags".getBytes();

    public OggOpusTagsPacket(byte[] b) throws OggParseException {
        ByteBuffer buffer = ByteBuffer.wrap(b);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte[] magic = new byte[OggOpusTagsPacket.magic.length];
        // Fewer than 8 bytes makes ByteBuffer throw BufferUnderflowException rather than
        // OggParseException; the same holds for each 4-byte length read.
        buffer.get(magic);
        if (!Arrays.equals(magic, OggOpusTagsPacket.magic)) throw new OggParseException("Unknown header");

        int vendorLength = buffer.getInt();
        byte[] buf = readBytes(buffer, vendorLength);
        String vendor = new String(buf, StandardCharsets.UTF_8);

        int comentsCount = buffer.getInt();
        HashMap<String, String> comMap = new HashMap<>();
        for (int i = 0; i < comentsCount; i++) {
            int commentLength = buffer.getInt();
            buf = readBytes(buffer, commentLength);
            String comment = new String(buf, StandardCharsets.UTF_8);
            // The limit of 2 keeps later '=' signs in the value: "A=b=c" gives key A and value
            // "b=c". A repeated key keeps its last value.
            String[] parts = comment.split("=", 2);
            if (parts.length < 2) throw new OggParseException("Invalid comment");
            comMap.put(parts[0], parts[1]);
        }
        ImmutableMap<String, String> comments = ImmutableMap.copyOf(comMap);
    }

    private static byte[] readBytes(ByteBuffer buffer, int length) throws OggParseException {
        // Checked before allocating, so a huge declared length fails without creating a large
        // array.
        if (length < 0 || length > buffer.remaining()) {
            throw new OggParseException("Invalid field length");
        }
        byte[] out = new byte[length];
        buffer.get(out);
        return out;
    }
}
