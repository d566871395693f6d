/*
 * Receives CommandEditor's ready-to-save flag, which is true once audio exists and recording has
 * stopped.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.j2objc.annotations.ObjectiveCName;

public interface CommandEditorListener {
    @ObjectiveCName("readyToSaveStateDidChangeTo:")
    void onReadyToSaveStateChanged(boolean state);
}
