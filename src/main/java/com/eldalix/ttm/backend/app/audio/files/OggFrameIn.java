/*
 * Reads one Ogg page from a FileChannel at its current position, decoding the 27-byte
 * little-endian header and the segment table into public fields. parsePage either skips the
 * payload or, when asked, rebuilds packets from the lacing segments. In both cases the channel
 * ends just past the page, ready for the next read. readFrame wraps this, passing end of file on
 * as EOFException and returning null for any other read or format error.
 */
package com.eldalix.ttm.backend.app.audio.files;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.primitives.Bytes;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OggFrameIn {

    public static final Logger logger = TMLog.getLogger(OggFrameIn.class, Level.INFO);

    /**
     * Holds four bytes only; the version byte is read separately.
     */
    public final byte[] capturePattern = "OggS".getBytes();

    public boolean lastPage = false;
    public long granulePosition = 0;
    public int segmentCount = 0;
    public long payloadStart = 0;
    public byte headerFlags;
    public ArrayList<Integer> segmentSizes = new ArrayList<>();
    /**
     * Stays null unless packets are loaded.
     */
    public ArrayList<byte[]> packets;


    public static OggFrameIn readFrame(FileChannel buffer, boolean loadPackets) throws EOFException {
        OggFrameIn ggPageInfo = new OggFrameIn();
        try {
            ggPageInfo.parsePage(buffer, loadPackets);
        } catch (IOException e) {
            if (e instanceof EOFException) {
                throw (EOFException) e;
            }
            ggPageInfo = null;
        }
        return ggPageInfo;
    }

    public final void parsePage(FileChannel channel, boolean loadPackets) throws IOException {
        LittleEndianDataInputStream dataInputStream = new LittleEndianDataInputStream(
                Channels.newInputStream(channel));
        byte[] capture = new byte[capturePattern.length];
        // A read returning -1 means the channel is at its end; this is reported as EOFException so
        // readFrame passes it on.
        if (dataInputStream.read(capture) < 0) {
            logger.fine("EOF exeption!");
            throw new EOFException();
        }
        // A mismatch becomes IOException, which readFrame turns into null.
        if (!Arrays.equals(capture, capturePattern)) {
            throw new IOException("Wrong format");
        }
        byte version_number = dataInputStream.readByte();
        headerFlags = dataInputStream.readByte();

        // The header-type bits are 1 for a continued packet, 2 for the first page and 4 for the
        // last page; only lastPage is kept.
        boolean continuation = (headerFlags & 1) != 0;
        boolean firstPage = (headerFlags & 2) != 0;
        lastPage = (headerFlags & 4) != 0;

        granulePosition = dataInputStream.readLong();
        int    bitstreamSerialNumber = dataInputStream.readInt();
        int    pageSequenceNumber    = dataInputStream.readInt();
        int    checksum              = dataInputStream.readInt();
        // Read unsigned, so 0 to 255 size bytes follow, each 0 to 255.
        segmentCount = dataInputStream.readUnsignedByte();


        int payloadSize = 0;
        // Example: sizes 255 and 100 give a 355-byte payload.
        for (int i = 0; i < segmentCount; i++) {
            int segmentSize = dataInputStream.readUnsignedByte();
            payloadSize += segmentSize;
            // The list is appended to, so a second parsePage on the same instance adds after the
            // first page's sizes.
            segmentSizes.add(segmentSize);
        }

        // The stream reads moved the channel past the header and segment table, 27 plus
        // segmentCount bytes from the page start.
        payloadStart = channel.position();
        if (loadPackets) {
            channel.position(payloadStart);
            packets = new ArrayList<>();
            boolean isPacketContinue = false;
            // A 255-byte segment means the packet goes on in the next segment, so that segment is
            // appended to the last packet. Zero-length segments read nothing and end the packet.
            for (Integer segmentSize : segmentSizes) {
                if (segmentSize > 0) {
                    ByteBuffer buffer = ByteBuffer.allocate(segmentSize);
                    channel.read(buffer);
                    if (isPacketContinue) {
                        int lastPacketIndex = packets.size() - 1;
                        packets.set(lastPacketIndex, Bytes.concat(this.packets.get(lastPacketIndex), buffer.array()));
                    } else{
                        packets.add(buffer.array());
                    }
                }
                // Example: sizes 255 and 45 form one 300-byte packet, 255 and 0 form one 255-byte
                // packet, and 100 and 100 form two packets.
                isPacketContinue = (segmentSize == 255);
            }
        } else {
            // Skips the payload so the channel sits at the next page.
            channel.position(channel.position() + payloadSize);
        }
    }

}
