package com.eldalix.ttm.backend.app.dao;

import com.yahoo.squidb.data.ICursor;

/**
 * Looks rows up by table name and row id, for queued requests that name their row that way.
 */
public class GenericDao extends AbstractDao {

    public boolean existsByRowId(String table, long rowId) {
        ICursor cursor = database.rawQuery("select rowid from " + table + " where rowid = ?", new Object[]{rowId});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The objectId column of the row, or null when there is no such row.
     */
    public String getObjectIdByRowId(String table, long rowId) {
        ICursor cursor = database.rawQuery("select objectId from " + table + " where rowid = ?", new Object[]{rowId});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
