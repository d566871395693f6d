/*
 * Defines the app's SquidDB database: the file name ttm.db, schema version 4, the tables it holds
 * and how older or newer files are migrated. Upgrades patch the schema in place by adding missing
 * columns. Downgrades discard the data and rebuild the schema.
 */
package com.eldalix.ttm.backend.core.db;

import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.database.model.DbAvatar;
import com.eldalix.ttm.backend.database.model.DbCommand;
import com.eldalix.ttm.backend.database.model.DbRequest;
import com.eldalix.ttm.backend.database.model.DbTestTable;
import com.eldalix.ttm.backend.database.model.DbUserDefaults;
import com.eldalix.ttm.backend.database.model.DbUserSubscription;
import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.sql.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TTMDatabase extends AppDatabase {

    public static final Logger LOGGER = TMLog.getLogger(TTMDatabase.class, Level.INFO);

    @Override
    public String getName() {
        return "ttm.db";
    }

    @Override
    protected int getVersion() {
        // Raising this number runs onUpgrade on files stored at a lower version, so each bump
        // needs a matching step there.
        return 4;
    }

    @Override
    public boolean onDowngrade(ISQLiteDatabase database, int oldVersion, int newVersion) {
        // Any downgrade drops the database and rebuilds it from scratch
        recreate();
        return true;
    }

    @Override
    public boolean onUpgrade(@Nonnull ISQLiteDatabase db, int oldVersion, int newVersion) {


        LOGGER.info("Db upgrade from " + oldVersion + " to " +  newVersion);

        // Databases from version 3 and older lack the user specific column
        if (oldVersion <= 3) {
            tryAddColumn(DbUserDefaults.userSpecific);
        }


        // Returning true reports the migration as done; from version 4 upward there is no schema
        // change to apply.
        return true;
    }

    @Override
    @Nullable
    public Table[] getTables() {

        // A table added to this list also needs an upgrade step for files created at an older
        // version.
        return new Table[]{
                DbTestTable.table,
                DbRequest.table,
                DbUserDefaults.table,
                DbUserSubscription.table,
                DbAvatar.table,
                DbCommand.table,

                DbActivityLogSession.table,
                DbActivityLogEvent.table
        };
    }
}
