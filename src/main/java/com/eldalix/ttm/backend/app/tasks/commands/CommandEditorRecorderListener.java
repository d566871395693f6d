package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * Callbacks for recording a command's audio; times are in milliseconds.
 */
public interface CommandEditorRecorderListener {
    void onStarted();

    @ObjectiveCName("audioRecorderDidUpdateCurrentTime:")
    void onCurrentTimeUpdated(long millis);

    void onFinished();
}
