package com.eldalix.ttm.backend.app.tasks.commands;

/**
 * CommandsManager holds listeners weakly, so callers must keep their own reference.
 */
public interface CommandsManagerListener {

    /**
     * Called when the stored commands have changed.
     */
    void onCommandsChanged();

}
