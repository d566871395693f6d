/*
 * Test setup that deletes any cached "testogg" file in "testfiles" and creates a fresh
 * OpusActivityLogFile for it, with event id -1 and the delete flag set.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.io.File;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UploadFileTest {
    /**
     * FINEST level, so the fine-level messages of the test processor are printed.
     */
    public static final Logger logger = TMLog.getLogger(UploadFileTest.class, Level.FINEST);
    public OpusActivityLogFile activityLogFile;
    /**
     * Has the layout that processData writes: the big-endian prefix 0, 0, 0, 20 gives a length of
     * 20, and 20 data bytes follow.
     */
    public byte[] testData = new byte[]{0, 0, 0, 20, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    public Timer timer = new Timer();

    public UploadFileTest() {
        File oggFile = FileManager.getInstance().getCacheFile("testogg", "testfiles");
        if (oggFile.exists()) {
            oggFile.delete();
        }

        activityLogFile = new OpusActivityLogFile("testogg", "testfiles", -1, true);
    }

}
