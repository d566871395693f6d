/*
 * Serves the command list to screens. It reads commands from the local database, saves
 * reorderings, and deletes commands through the server. It listens on the event bus and turns each
 * CommandsDidChangeNotification into onCommandsChanged for the listener set between
 * onActivityStart and onActivityStop. A delete goes to the "deleteCommand" cloud function first.
 * Only on success are the row and its audio file removed locally, a sync requested and a change
 * notification posted, which this manager also receives.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.Singletons;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.database.model.DbCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.annotation.Nonnull;

public class CommandsManager implements ManualRelease {

    static {
        TMLog.getLogger(CommandsManager.class, Level.INFO);
    }

    public WeakMainThreadListener<CommandsManagerListener> listeners = new WeakMainThreadListener<>();

    public CommandsDao commandsDao = new CommandsDao();
    public CommandsCloudCode cloudCode = new CommandsCloudCode();
    public FileManager fileManager = FileManager.getInstance();

    public CommandsManager() {
        MonitorComm.getEventBus().register(this);
    }

    /**
     * Asks the cloud account sync manager to run the COMMANDS item, the one
     * CommandsSynchronizationProvider reports as its sync item.
     */
    public static void triggerSync() {
        Singletons.cloudAccountSyncManager.sendSyncMessage(CloudAccountSyncItem.COMMANDS);
    }

    @Subscribe
    private void handleCommandsDidChangeNotification(CommandsDidChangeNotification notification) {
        this.listeners.dispatch(CommandsManagerListener::onCommandsChanged, false);
    }

    @Nonnull
    public ArrayList<DbCommand> getCommands() {
        return commandsDao.findAllCommands();
    }

    /**
     * The holder keeps one listener; starting replaces any earlier one and stopping clears it.
     */
    public void onActivityStart(CommandsManagerListener listener) {
        listeners.setListener(listener);
    }

    public void onActivityStop() {
        listeners.setListener(null);
    }

    public void deleteCommand(DbCommand command, ErrorCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commandId", command.getServerId());
        // The command is captured, so its server id and audio file name are read again when the
        // reply arrives.
        ParseCloud.callFunction("deleteCommand", params, (response, e) -> handleDeleteResult(command.getServerId(), command, callback, e));
    }

    /** Stores the order the list shows after a drag: commandOrder becomes each command's position. */
    public void changeCommandsOrder(DbCommand command, int oldPosition, int newPosition) {
        // Positions are indexes into the list sorted by commandOrder, and the caller must pass the
        // command found at oldPosition. Example: with [A,B,C,D], moving 3 to 1 removes D to give
        // [A,B,C], inserts it to give [A,D,B,C], then writes orders 0 to 3. Every row is
        // rewritten.
        ArrayList<DbCommand> commands = getCommands();
        commands.remove(oldPosition);
        commands.add(newPosition, command);
        for (int i = 0; i < commands.size(); i++) {
            commands.get(i).set(DbCommand.commandOrder, i);
            commandsDao.database.persist(commands.get(i));
        }
    }

    /**
     * A null e means the server delete succeeded. The callback gets e in both cases, so null tells
     * the caller it worked.
     */
    public void handleDeleteResult(String commandId, DbCommand command, ErrorCallback callback, Exception e) {
        if (e == null) {
            // Remove from db.
            commandsDao.database.deleteWhere(DbCommand.class, DbCommand.serverId.eq(commandId));
            // Delete audio file.
            {
                // The file name is taken from the in-memory command, because its row has just been
                // deleted.
                File f = this.fileManager.getDocumentFile(command.getAudioFileName(), "audio");
                if (f != null) {
                    f.delete();
                }
            }
            // Trigger commands sync.
            triggerSync();
            // Broadcast notification.
            MonitorComm.getEventBus().post(new CommandsDidChangeNotification());
            // Log analytics event.
            AnalyticsEventLogger logger = AnalyticsEventLogger.getInstance();
            // The count is taken after the row is deleted, so it is the number of commands
            // remaining.
            Integer commandsCount = commandsDao.findAllCommands().size();
            HashMap<String, Object> params = new HashMap<>();
            params.put("commands_count", commandsCount);
            logger.inbound.logEvent("command_deleted", params);
        }
        callback.onError(e);
    }
}
