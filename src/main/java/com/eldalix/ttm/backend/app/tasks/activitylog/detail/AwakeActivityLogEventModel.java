package com.eldalix.ttm.backend.app.tasks.activitylog.detail;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.files.FileManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import pb.PbComm;

public class AwakeActivityLogEventModel extends GeneralActivityLogEventModel {

    public static FileManager fileManager = FileManager.getInstance();

    public AwakeActivityLogEventModel(PbComm.ActivityLogEvent data) {

        super(data);
    }

    /**
     * returns the cached audio file of this event
     */
    public File getCachedFile() {

        // Looks up the event's fileName in the "activityLogCache" folder. fileName is null when
        // the event had no file.
        return fileManager.getCacheFile(fileName, "activityLogCache");
    }

    /**
     * Easy access for sharing, copies the cached audio into the sharing cache folder and returns the file
     */
    public File exportForSharing(Date sessionStartDate) throws IOException {

        // file name should consist of monitor name and start date of the audio event

        Date eventStartDate = new Date();
        // start is an offset in milliseconds from the session start. For example, a session
        // started at 10:00:00 with start 90000 gives an event time of 10:01:30.
        eventStartDate.setTime(sessionStartDate.getTime() + start);

        // The pattern uses dashes and an underscore in place of colons and spaces, so the
        // formatted date can be part of a file name.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

        String shareFileName = TTMonitorApp.getInstance().monitorConfiguration.monitorName + "_" +
                dateFormat.format(eventStartDate) + ".ogg";

        File cacheFile = getCachedFile();

        File sharingFile = fileManager.getCacheFile(shareFileName, "activityLogSharingCache");

        File shareDir = sharingFile.getParentFile();

        if (!shareDir.exists()) {
            if (!shareDir.mkdirs()) {
                throw new IOException("Could not make sharing cache folder.");
            }
        }

        // clear the sharing cache folder, so no old files will be kept there

        File[] files = shareDir.listFiles();

        // Empties the folder, including an earlier export with the same name, so createNewFile
        // below can succeed. Results of the deletes are ignored.
        for (File file : files) {
            file.delete();
        }

        // createNewFile returns false if the file still exists, which is turned into an
        // IOException.
        if (!sharingFile.createNewFile()) {
            throw new IOException("Could not create shareable file.");
        }

        Files.copy(cacheFile, sharingFile);

        return sharingFile;
    }
}
