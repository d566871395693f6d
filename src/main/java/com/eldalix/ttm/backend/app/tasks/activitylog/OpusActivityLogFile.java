/*
 * A file of one activity log event that can be uploaded. processData writes each chunk of data to
 * the inherited writer with a length prefix and refuses any data once the file is finished.
 * byteBuffer wraps headerBuffer from construction onwards, so writes through one are seen in the
 * other.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.app.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opus file represents single uploadable file of an event.
 *
 */

public class OpusActivityLogFile extends AbstractActivityLogFile {
    public static final Logger logger = TMLog.getLogger(OpusActivityLogFile.class, Level.INFO);

    public final ByteBuffer byteBuffer;
    /**
     * Each file has its own DAO, unlike the static ones in other classes.
     */
    public final ActivityLogEventDao eventDao = new ActivityLogEventDao();


    /**
     * Fixed 512-byte array. The byteBuffer built in the constructor wraps it.
     */
    public byte[] headerBuffer = new byte[512];
    public byte[] dataBuffer = new byte[1024];


    public OpusActivityLogFile(String fileUid, String filePath, long eventUid, boolean deleteAfterUpload) {
        super(fileUid, filePath, eventUid);
        new ActivityLogSessionDao();
        this.byteBuffer = ByteBuffer.wrap(headerBuffer);
    }


    @Override
    public void processData(byte[] data) {
        // Throws IllegalStateException once finished is set.
        Preconditions.checkState(!finished, "Cannot append data to already finished file.");
        // ByteBuffer is big-endian by default, so a 20-byte chunk is written as 0, 0, 0, 20
        // followed by its 20 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(4);

        // each chunk is prefixed by its length
        buffer.putInt(data.length);
        try {
            writer.write(buffer.array());
            writer.write(data);
            // Flushing after each chunk pushes the prefix and the data through the writer before
            // the method returns.
            writer.flush();
        } catch (IOException e) {
            logger.severe("Cannot write data to " + writer);
        }
    }

}
