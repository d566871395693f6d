/*
 * Finds Ogg pages in a file by granule position through a FileChannel. The channel, fileLength and
 * rangeStart are not set here and must be assigned before either method runs. findLastPacket scans
 * the file's tail backward for the capture pattern, reads that final page's header, and records
 * its granule in lastGranule and its offset in rangeEnd. seekToGranule then bisects the byte range
 * between rangeStart and rangeEnd. At each midpoint it resyncs to the next page start and reads
 * only headers, and it leaves the channel at the page it chooses.
 */
package com.eldalix.ttm.backend.app.audio.files;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Bytes;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OggFileReader implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(OggFileReader.class, Level.INFO);

    /**
     * The pattern is OggS plus the zero version byte, so a match needs all five bytes, and payload
     * bytes spelling OggS followed by another value are passed over.
     */
    public static final byte[] capturePattern = Bytes.concat("OggS".getBytes(), new byte[] { 0 });

    /**
     * Total length in bytes; findLastPacket sizes its tail read from this value, not from
     * channel.size().
     */
    public long fileLength;
    public long lastGranule;

    public FileChannel channel;

    public final File file;

    /**
     * Byte offsets that bound the search; once findLastPacket finds a page, rangeEnd is the offset
     * of the last page's first byte.
     */
    public long rangeStart;
    public long rangeEnd;

    public boolean seeking = false;

    public OggFileReader(File file) {
        this.file = file;
    }

    /**
     * Returns the granule of the page it settles on, which need not equal the requested one, and
     * leaves the channel at that page's first byte. A request for 0 skips the search and goes
     * straight to rangeStart.
     */
    public synchronized long seekToGranule(long granule) throws IOException {
        long start = rangeStart;
        long end = rangeEnd;
        // Starts at -1 so the first page read never counts as a repeat.
        long lastReportedGranule = -1;

        seeking = false;
        if (granule == 0) {
            channel.position(rangeStart);
            return 0;
        }

        while (true) {
            // Example: start 1000 and end 5000 give place 3000, and the page found there replaces
            // start or end.
            long place = start + (end - start) / 2;
            channel.position(place);

            long offset = -1;
            try {
                long currentPosition = channel.position();

                // Reads at most 65535 bytes, or fewer near the end of the file, and looks for the
                // first page start in that window.
                ByteBuffer byteBuffer = ByteBuffer.allocate((int) Math.min(65535L, channel.size() - currentPosition));
                channel.read(byteBuffer);
                int startIndex = Bytes.indexOf(byteBuffer.array(),
                        capturePattern);
                // Throws IllegalStateException when the window holds no capture pattern.
                Preconditions.checkState(startIndex >= 0);
                offset = currentPosition + startIndex;
            } catch (IOException e) {
                throw e;
            }

            Preconditions.checkState(offset >= 0);
            if (offset < 0) {
                logger.severe("Cannot find OGG packet - should not happen!");
                continue;
            }

            channel.position(offset);
            // Parses only the header; the payload is skipped.
            OggFrameIn frame = OggFrameIn.readFrame(channel, false);
            long granulePosition = frame.granulePosition;

            // Stops when the same granule comes back twice, which happens once the bounds stop
            // moving, or at the stream's last page. An exact hit, such as asking for 9600 and
            // finding a page at 9600, changes neither bound, so the next pass lands on the same
            // page and returns it.
            if (granulePosition == lastReportedGranule || frame.lastPage) {
                // readFrame moved past the page, so the channel is put back at its start.
                channel.position(offset);
                return granulePosition;
            }
            lastReportedGranule = granulePosition;

            // A page before the target raises the lower bound and a page past it lowers the upper
            // bound.
            if (granulePosition < granule) {
                start = offset;
            } else if (granulePosition > granule) {
                end = offset;
            }
        }
    }

    /**
     * Finds the last page start within the final 65535 bytes. Only if one exists does it set
     * lastGranule and rangeEnd and restore the channel's prior position.
     */
    public final void findLastPacket() throws IOException {
        long startIndex = channel.position();
        // Example: a fileLength of 100000 gives a 65535-byte window starting at 34465, while a
        // 1000-byte file is read whole from 0.
        int maxOffset = (int) Math.min(0xffff, fileLength);
        long firstByteIndex = fileLength - maxOffset;
        channel.position(firstByteIndex);
        ByteBuffer byteBuffer = ByteBuffer.allocate(maxOffset);
        channel.read(byteBuffer);
        byte[] buf = byteBuffer.array();
        int offset = -1;
        // Scans backward from the last index where all five pattern bytes still fit, so the first
        // match found is the last page start.
        for (int i = buf.length - capturePattern.length; i >= 0; i--) {
            boolean valid = true;
            for (int j = 0; j < capturePattern.length; j++) {
                if (buf[i + j] != capturePattern[j]) {
                    valid = false;
                    break;
                }
            }
            if (valid) {
                offset = i;
                break;
            }
        }

        if (offset >= 0) {
            channel.position(firstByteIndex + offset);
            OggFrameIn ggPageInfo = OggFrameIn.readFrame(channel, false);
            channel.position(startIndex);

            lastGranule = ggPageInfo.granulePosition;
            rangeEnd = firstByteIndex + offset;
        }
    }
}
