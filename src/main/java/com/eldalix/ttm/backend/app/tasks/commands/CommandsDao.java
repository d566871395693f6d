/*
 * Reads and writes DbCommand rows in the database inherited from AbstractDao, keyed by server id.
 * saveCommand inserts or updates a command received from the server. A row not yet stored goes
 * after the last one by commandOrder, while an existing row keeps its place. Icon and color are
 * stored as enum constant names, and the audio file both by remote name and as JSON. The list
 * lookup returns rows sorted by ascending commandOrder.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.eldalix.ttm.backend.app.dao.AbstractDao;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.database.model.DbCommand;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CommandsDao extends AbstractDao {

    /**
     * Inserts or updates command from server to local db.
     */
    public DbCommand saveCommand(@Nonnull final ParseCommand command) {
        String serverId = command.objectId;
        String name = command.name;
        CommandIcon icon = command.icon;
        CommandColor color = command.color;
        ParseFile audioFile = command.audioFile;
        // The audio file must be non-null, since its name and JSON are read here.
        String audioFileName = audioFile.remoteName;
        long duration = command.audioDuration;
        String audioFileJson = audioFile.toJSON().toString();

        // Insert or update.
        DbCommand contact = findByCommandId(serverId);
        if (contact == null) {
            contact = new DbCommand();

            // Set position in the end of the list.
            ArrayList<DbCommand> allCommands = findAllCommands();
            // The new order is the last row's order plus one, not the row count. For example,
            // stored orders 0, 1, 4 give 5, and an empty table gives 0.
            int order = allCommands.isEmpty() ? 0 : allCommands.get(allCommands.size() - 1).getCommandOrder() + 1;
            contact.set(DbCommand.commandOrder, order);
        }
        // Set properties from ParseCommand.
        contact.set(DbCommand.serverId, serverId);
        contact.set(DbCommand.name, name);
        // A null icon or color is stored as null rather than failing.
        String enumName = icon == null ? null : icon.name();
        contact.set(DbCommand.icon, enumName);
        enumName = color != null ? color.name() : null;
        contact.set(DbCommand.color, enumName);
        contact.set(DbCommand.audioFileName, audioFileName);
        contact.set(DbCommand.parseAudioFileJson, audioFileJson);
        contact.set(DbCommand.audioDuration, duration);

        database.persist(contact);
        return contact;
    }

    /**
     * Load command from db for specified command id.
     */
    @Nullable
    public DbCommand findByCommandId(@Nonnull String serverId) {
        // Limit 1 means that if several rows share a server id, only the first one the query
        // returns is used.
        ArrayList<DbCommand> loaded = database.queryModels(
                DbCommand.class,
                Query.select(DbCommand.properties)
                        .where(DbCommand.serverId.eq(serverId))
                        .limit(1)
        );
        if (loaded.isEmpty()) {
            return null;
        }
        return loaded.get(0);
    }

    /**
     * Loads all commands from db.
     */
    public ArrayList<DbCommand> findAllCommands() {
        return database.queryModels(
                DbCommand.class,
                Query.select(DbCommand.properties).orderBy(Order.asc(DbCommand.commandOrder))
        );
    }
}
