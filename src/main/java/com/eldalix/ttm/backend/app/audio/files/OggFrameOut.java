/*
 * Assembles one outgoing Ogg page in memory. addPacket splits each packet into lacing segments of
 * at most 255 bytes and ends every packet with a segment shorter than 255. toBytes lays out the
 * header, segment table and payload, then computes the checksum over the finished page and patches
 * it in. getGranulePosition derives the page's end granule from its packet count, and that value
 * is written only when granuleSet is true.
 */
package com.eldalix.ttm.backend.app.audio.files;

import com.google.common.io.LittleEndianDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public class OggFrameOut {

    public int sequenceNumber;

    public final byte[] capturePattern = "OggS".getBytes();

    public HeaderType headerType = HeaderType.ZERO;

    /**
     * When false, toBytes writes granule 0 whatever the segments hold; OggAudioFrame sets it to
     * true.
     */
    public boolean granuleSet = false;

    public long startGranule = 0; // In samples at 48000!

    /**
     * Holds one entry per segment-table byte, each 0 to 255 bytes long.
     */
    public ArrayList<byte[]> segments = new ArrayList<>();

    public OggFrameOut(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Example: 100 bytes give one segment, 255 give 255 plus an empty terminator, 600 give 255,
     * 255 and 90, and 510 give 255, 255 and 0.
     */
    public void addPacket(byte[] packet) {
        if (packet.length < 255) {
            segments.add(packet);
        } else if (packet.length == 255) {
            segments.add(packet);
            segments.add(new byte[0]);
        } else {
            byte[] part1 = Arrays.copyOfRange(packet, 0, 255);
            byte[] part2 = Arrays.copyOfRange(packet, 255, packet.length);
            segments.add(part1);
            addPacket(part2);
        }
    }

    public byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        LittleEndianDataOutputStream dataOutputStream = new LittleEndianDataOutputStream(
                byteArrayOutputStream);
        try {
            dataOutputStream.write(capturePattern);
            dataOutputStream.write(0); // stream structure version
            dataOutputStream.write(headerType.value); // Type
            // The granule fills bytes 6 to 13; the head and tags pages leave granuleSet false and
            // write 0.
            if (granuleSet) {
                dataOutputStream.writeLong(getGranulePosition());
            } else {
                dataOutputStream.writeLong(0);
            }
            // Every page gets the same fixed serial, which ties all pages to one logical stream.
            dataOutputStream.write(new byte[] {
                    112, -44, -45, 53 }); // bitstreamSerialNumber
            dataOutputStream.writeInt(sequenceNumber); // PageSeq
            // Must be zero here, since the checksum below is computed over the page with this
            // field zeroed.
            dataOutputStream.write(new byte[] { 0, 0, 0, 0 }); // CRC_checksum

            dataOutputStream.write(segments.size()); // number of page segments
            // * sementCount times **
            for (byte[] packet : segments) {
                // Sizes never exceed 255, so each fits the single byte that write keeps.
                dataOutputStream.write(packet.length); // segments size
            }

            for (byte[] packet : segments) {
                // Empty terminator segments add a size byte but no data.
                if (packet.length > 0) {
                    dataOutputStream.write(packet);
                }

            }

            byte[] rawBytes = byteArrayOutputStream.toByteArray();
            ByteBuffer buf = ByteBuffer.wrap(rawBytes);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            int crc_reg = 0;

            // Table-driven checksum, most significant bit first, starting at 0 with no final
            // inversion, over every byte of the page, header and payload alike.
            for (int i = 0; i < rawBytes.length; i++) {
                byte b = rawBytes[i];
                crc_reg = (crc_reg << 8) ^ OggCrc.crcLookup[((crc_reg >>> 24) & 0xff)
                        ^ (b & 0xff)];
            }

            // Offset 22 is 4 + 1 + 1 + 8 + 4 + 4, past the capture pattern, version, type,
            // granule, serial and sequence; it is little-endian because of the order set above.
            buf.putInt(22, crc_reg); // CRC_checksum offset

            return buf.array();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getGranulePosition() {
        // Each packet counts as 20 ms at 48 kHz, which is 960 samples. Five packets add 4800 to
        // startGranule. A packet ends at its first segment shorter than 255 bytes.
        long packetCount = segments.stream().filter(s -> s.length < 255).count();
        // Example: a startGranule of 4800 with three packets returns 4800 + 2880 = 7680.
        return startGranule + (long) (packetCount * 20.0 / 1000.0 * 48000.0);
    }


    /**
     * The values are the header-type bits OggFrameIn tests, 1, 2 and 4; ZERO sets none.
     */
    public enum HeaderType {
        ZERO((byte) 0),
        PACKET_CONTINUED((byte) 1),
        PACKET_FIRST_PAGE((byte) 2),
        PACKET_LAST_PAGE((byte) 4);

        public final byte value;

        HeaderType(byte value) {
            this.value = value;
        }
    }

}
