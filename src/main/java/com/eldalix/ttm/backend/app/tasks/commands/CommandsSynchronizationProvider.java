/*
 * Brings the local command table in line with the server list as the COMMANDS sync item,
 * completing the future the sync framework passes in. execute fetches the list and deletes local
 * rows whose server id is not in it. processNextCommand then works through the list one command at
 * a time, calling itself from the download callback, so the next command starts only after the
 * previous one is saved. Audio is downloaded only for new commands or a changed remote file name,
 * and the old file is deleted after the new one is written. The future gets null when the list
 * runs out, or the first error, which leaves the rest unprocessed.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.common.io.Files;
import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.SynchronizationProvider;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFileDownloadCallback;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.database.model.DbCommand;
import com.yahoo.squidb.sql.InCollectionCriterion;
import com.yahoo.squidb.sql.Operator;

import java.io.File;
import java.util.ArrayList;

import javax.annotation.Nonnull;

public class CommandsSynchronizationProvider implements SynchronizationProvider {

    public CommandsDao commandsDao = new CommandsDao();
    public CommandsCloudCode cloudCode = new CommandsCloudCode();
    public FileManager fileManager = FileManager.getInstance();
    /**
     * Shared between execute and processNextCommand; each execute replaces both.
     */
    public SettableFuture future;
    public ArrayList<ParseCommand> pendingCommands = new ArrayList<>();

    @Override
    public CloudAccountSyncItem getSyncItem() {
        return CloudAccountSyncItem.COMMANDS;
    }

    @Override
    public void execute(SettableFuture future) {
        this.future = future;

        /**
         * Fetch commands list from server.
         */
        CommandsCloudCode.GetCommandsCallback callback = new CommandsCloudCode.GetCommandsCallback() {
            @Override
            public void onSuccess(@Nonnull ArrayList<ParseCommand> commands) {
                // The parsed list becomes the work queue, consumed from the front by
                // processNextCommand.
                CommandsSynchronizationProvider.this.pendingCommands = commands;
                ArrayList<String> commandObjectIds = new ArrayList<>();
                for (ParseCommand command : CommandsSynchronizationProvider.this.pendingCommands) {
                    commandObjectIds.add(command.objectId);
                }
                // Stale rows are removed before any command is saved, so the final table holds
                // only server commands.
                CommandsSynchronizationProvider.this.commandsDao.database.deleteWhere(DbCommand.class,
                        new InCollectionCriterion(DbCommand.serverId, Operator.notIn, commandObjectIds));
                CommandsSynchronizationProvider.this.processNextCommand();
            }

            @Override
            public void onFailure(@Nonnull Exception e) {
                // A failed fetch fails the future before anything is deleted.
                CommandsSynchronizationProvider.this.future.setException(e);
            }
        };
        ParseCloud.callFunction("getCommands", null,
                (result, e) -> CommandsCloudCode.parseCommandsResult(callback, result, e));
    }

    public final void processNextCommand() {
        // An empty queue ends the sync successfully, including when the server returned no
        // commands.
        if (CommandsSynchronizationProvider.this.pendingCommands.isEmpty()) {
            CommandsSynchronizationProvider.this.future.set(null);
            return;
        }

        final ParseCommand parseCommand = CommandsSynchronizationProvider.this.pendingCommands.remove(0);
        final ParseFile file = parseCommand.audioFile;

        // Only fetch audio if its completely new or if audio file name has been changed.
        final DbCommand command = commandsDao.findByCommandId(parseCommand.objectId);
        // Example: stored name "a.ogg" and remote name "b.ogg" trigger a download, while equal
        // names only refresh metadata. The server command's audio file must be non-null, since its
        // remote name is read here.
        if (command == null || command.getAudioFileName() == null ||
                !command.getAudioFileName().equals(file.remoteName)) {
            file.download(new IParseFileDownloadCallback() {
                @Override
                public void onDownloaded(byte[] data) {
                    try {
                        // The new audio is written under its remote name before anything is
                        // deleted, so a failed write leaves the old file and row untouched.
                        Files.asByteSink(CommandsSynchronizationProvider.this.fileManager.getDocumentFile(
                                file.remoteName, "audio"
                        )).write(data);

                        // Delete old audio file.
                        if (command != null && command.getAudioFileName() != null) {
                            // command was read before the download, so this is the previous file
                            // name, not the new one.
                            File oldFile = CommandsSynchronizationProvider.this.fileManager.getDocumentFile(
                                    command.getAudioFileName(),
                                    "audio"
                            );
                            if (oldFile != null) {
                                oldFile.delete();
                            }
                        }

                        // The row is saved only once its audio file exists on disk, then the next
                        // command is processed.
                        CommandsSynchronizationProvider.this.commandsDao.saveCommand(parseCommand);
                        processNextCommand();
                    } catch (Exception e) {
                        // Any exception from writing, deleting or saving fails the future and
                        // stops the queue.
                        CommandsSynchronizationProvider.this.future.setException(e);
                    }
                }

                @Override
                public void onFailure() {
                    // A download failure likewise fails the future and stops the queue.
                    CommandsSynchronizationProvider.this.future.setException(
                            new Exception("Can not fetch command audio data."));
                }
            });
        } else {
            // With unchanged audio only the metadata is saved, and the next command follows at
            // once.
            commandsDao.saveCommand(parseCommand);
            processNextCommand();
        }
    }
}
