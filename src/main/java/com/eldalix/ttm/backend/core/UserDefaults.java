/*
 * Stores key/value settings as DbUserDefaults rows, looked up by key name. getOrCreate returns the
 * existing row or a new unsaved one with null values, and putValue sets its string value and
 * user-specific flag before persisting, so a key is created on its first write.
 */
package com.eldalix.ttm.backend.core;

import com.eldalix.ttm.backend.core.db.TTMDatabase;
import com.eldalix.ttm.backend.database.model.DbUserDefaults;

import javax.annotation.Nonnull;

public class UserDefaults {

    public TTMDatabase database;

    public UserDefaults(TTMDatabase database) {
        this.database = database;
    }

    @Nonnull
    public final DbUserDefaults getOrCreate(@Nonnull String key) {
        DbUserDefaults uds = this.database.fetchByCriterion(DbUserDefaults.class, DbUserDefaults.keyName.eq(key));
        // The new row is not persisted here; it reaches the database only when a caller such as
        // putValue persists it, so a read-only getOrCreate leaves contains false.
        if (uds == null) {
            uds = new DbUserDefaults();
            uds.set(DbUserDefaults.keyName, key);
            uds.set(DbUserDefaults.byteValue, (byte[])null);
            uds.set(DbUserDefaults.stringValue, (String)null);
        }
        return uds;
    }

    public boolean contains(@Nonnull String key) {
        return this.database.fetchByCriterion(DbUserDefaults.class, DbUserDefaults.keyName.eq(key)) != null;
    }

    public void remove(@Nonnull String key) {
        DbUserDefaults uds = this.database.fetchByCriterion(DbUserDefaults.class, DbUserDefaults.keyName.eq(key));
        // Removing a key that has no row does nothing.
        if (uds != null) {
            this.database.delete(DbUserDefaults.class, uds.getRowId());
        }
    }

    public final void putValue(@Nonnull String key, @Nonnull String value, boolean userSpecific) {
        DbUserDefaults uds = this.getOrCreate(key);
        uds.set(DbUserDefaults.stringValue, value);
        uds.set(DbUserDefaults.userSpecific, userSpecific);
        this.database.persist(uds);
    }
}
