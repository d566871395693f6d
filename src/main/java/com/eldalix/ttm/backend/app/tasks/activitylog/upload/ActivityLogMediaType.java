/*
 * Media kinds an activity log upload can declare; only audio exists.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog.upload;

public enum ActivityLogMediaType {
    AUDIO;
}
