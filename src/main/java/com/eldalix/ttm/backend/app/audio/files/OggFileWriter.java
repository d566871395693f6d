/*
 * Writes a one-channel Ogg Opus file from already-encoded packets. The constructor creates missing
 * parent directories and opens the file. It then writes an OpusHead page with sequence 0 and the
 * first-page flag, then an OpusTags page with sequence 1, and prepares audio page 2 at granule 0.
 * writePacket fills the current page and flushes it once it holds five or more segments. Callers
 * construct the writer, write packets, then call close once, which flushes the final page with the
 * last-page flag and closes the stream.
 */
package com.eldalix.ttm.backend.app.audio.files;

import com.google.common.io.Files;
import com.google.common.io.LittleEndianDataOutputStream;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OggFileWriter {

    public static final Logger logger = TMLog.getLogger(OggFileWriter.class, Level.INFO);

    public final File file;
    public FileOutputStream outputStream;

    public OggFrameOut currentFrame;

    public OggFileWriter(File file) throws IOException {
        this.file = file;
        Files.createParentDirs(file);
        this.outputStream = new FileOutputStream(this.file);

        {
            OggFrameOut headFrame = new OggFrameOut(0);
            headFrame.headerType = OggFrameOut.HeaderType.PACKET_FIRST_PAGE;


            byte[] head = OpusHead.headMagic;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            LittleEndianDataOutputStream dataOutputStream = new LittleEndianDataOutputStream(
                    byteArrayOutputStream);
            try {
                // Builds the 19-byte little-endian identification header: 8-byte magic, version 1,
                // one channel, pre-skip 0, input rate 48000, output gain 0 and mapping family 0,
                // in the order OggOpusHeadPacket reads them.
                dataOutputStream.write(OpusHead.headMagic);
                dataOutputStream.write(1);
                dataOutputStream.write(1);
                dataOutputStream.writeShort(0);
                dataOutputStream.writeInt(48000);
                dataOutputStream.writeShort(0);
                dataOutputStream.write(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The header is under 255 bytes, so it takes a single segment.
            headFrame.addPacket(byteArrayOutputStream.toByteArray());

            outputStream.write(headFrame.toBytes());
        }

        {
            // No header type is set, so the tags page carries flags 0 and, like the head page,
            // granule 0.
            OggFrameOut tagFrame = new OggFrameOut(1);


            byte[] tags = OpusTags.tagsMagic;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            LittleEndianDataOutputStream dataOutputStream = new LittleEndianDataOutputStream(
                    byteArrayOutputStream);
            try {
                // The layout is the magic, a 32-bit vendor length of 3, the vendor bytes, then a
                // 32-bit comment count of 0, so the loop writes nothing.
                dataOutputStream.write(OpusTags.tagsMagic);
                dataOutputStream.writeInt(OpusTags.vendor.length);
                dataOutputStream.write(OpusTags.vendor);
                dataOutputStream.writeInt(OpusTags.comments.length);
                if (OpusTags.comments.length > 0) {
                    for (byte[] tag : OpusTags.comments) {
                        dataOutputStream.writeInt(tag.length);
                        dataOutputStream.write(tag);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            tagFrame.addPacket(byteArrayOutputStream.toByteArray());

            outputStream.write(tagFrame.toBytes());
        }

        // Audio pages start at sequence 2 and granule 0, and their granule is always written.
        currentFrame = new OggAudioFrame(2, 0);
    }

    public void writePacket(byte[] packet) throws IOException {
        // The limit counts segments and is checked before adding, so a long packet can push a page
        // past five: four segments plus a 300-byte packet (255 + 45) give six.
        if (currentFrame.segments.size() < 5) {
            currentFrame.addPacket(packet);
        } else {
            writeFrame(currentFrame);
            // The new page starts where the flushed one ends, so five short packets from granule 0
            // make the next page start at 4800. The old frame's values are read before
            // currentFrame is replaced.
            currentFrame = new OggAudioFrame(currentFrame.sequenceNumber + 1, currentFrame.getGranulePosition());
            currentFrame.addPacket(packet);
        }
    }

    public final void writeFrame(OggFrameOut frame) throws IOException {
        outputStream.write(frame.toBytes());
    }

    public void close() throws IOException {
        // The page can be empty only when no packet was ever written, and then no audio page is
        // emitted.
        if (currentFrame.segments.size() > 0) {
            currentFrame.headerType = OggFrameOut.HeaderType.PACKET_LAST_PAGE;
            writeFrame(currentFrame);
        }
        outputStream.close();
        logger.fine("Close file '" + file + "' with granularPosition" + currentFrame.getGranulePosition());
    }

    public static class OpusHead {
        public static final byte[] headMagic = "OpusHead".getBytes();
    }

    public static class OpusTags {
        public static final byte[] tagsMagic = "OpusTags".getBytes();
        public static final byte[] vendor = "TTM".getBytes();
        public static final byte[][] comments = new byte[0][];
    }
}
