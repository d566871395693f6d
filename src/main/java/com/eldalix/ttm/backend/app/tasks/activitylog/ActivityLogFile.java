/*
 * Holds a four-part activity log file name joined by underscores. It can be created from its parts
 * with a new random id, or parsed back from a full name, and buildFileName rejoins the parts.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.core.utils.UUIDUtils;

public class ActivityLogFile {
    public class ActivityLogFileParseExeption extends Exception {
    }

    public final String firstPart;
    public final String secondPart;
    public final String thirdPart;
    public final String uniqueId;

    public ActivityLogFile(String firstPart, String secondPart, String thirdPart) {
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.thirdPart = thirdPart;
        // Each file built from parts gets a fresh random id, so two files with the same three
        // parts still get distinct names.
        uniqueId = UUIDUtils.randomUuid();
    }

    public String buildFileName() {
        return firstPart + "_" + secondPart + "_" + thirdPart + "_" + uniqueId;
    }


    public ActivityLogFile(String fileName) throws ActivityLogFileParseExeption {
        if (fileName == null) {
            throw new ActivityLogFileParseExeption();
        }

        // String.split drops trailing empty strings, so "a_b_c_" gives 3 parts and is rejected. An
        // underscore inside any part makes more than 4 parts and is rejected too.
        String[] nameParts = fileName.split("_");
        if (nameParts.length != 4) {
            throw new ActivityLogFileParseExeption();
        }

        firstPart = nameParts[0];
        secondPart = nameParts[1];
        thirdPart = nameParts[2];
        uniqueId = nameParts[3];
    }
}
