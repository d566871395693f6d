// Stands in for SquiDB's com.yahoo.squidb.data.ISQLiteDatabase (SquiDB is not served): the open SQLite database.
package com.yahoo.squidb.data;

public interface ISQLiteDatabase {
    void execSQL(String sql);

    ICursor rawQuery(String sql, Object[] bindArgs);

    long executeInsert(String sql, Object[] bindArgs);

    int executeUpdateDelete(String sql, Object[] bindArgs);

    void execSQL(String sql, Object[] bindArgs);

    String simpleQueryForString(String sql, Object[] bindArgs);
}
