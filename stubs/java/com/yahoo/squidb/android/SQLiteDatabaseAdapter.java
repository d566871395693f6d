// Stands in for SquiDB's com.yahoo.squidb.android.SQLiteDatabaseAdapter (SquiDB is not served): Android's
// SQLiteDatabase behind ISQLiteDatabase. Values are bound as parameters, booleans as 1 and 0.
package com.yahoo.squidb.android;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.yahoo.squidb.data.ICursor;
import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.data.SquidCursor;

public class SQLiteDatabaseAdapter implements ISQLiteDatabase {
    private final SQLiteDatabase db;

    public SQLiteDatabaseAdapter(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    @Override
    public ICursor rawQuery(String sql, Object[] bindArgs) {
        String[] args = null;
        if (bindArgs != null) {
            args = new String[bindArgs.length];
            for (int i = 0; i < args.length; i++) {
                Object arg = bindArgs[i] instanceof Boolean ? ((Boolean) bindArgs[i] ? 1 : 0) : bindArgs[i];
                args[i] = String.valueOf(arg);
            }
        }
        return new SquidCursor<>(db.rawQuery(sql, args), null);
    }

    @Override
    public long executeInsert(String sql, Object[] bindArgs) {
        try (SQLiteStatement statement = compile(sql, bindArgs)) {
            return statement.executeInsert();
        }
    }

    @Override
    public int executeUpdateDelete(String sql, Object[] bindArgs) {
        try (SQLiteStatement statement = compile(sql, bindArgs)) {
            return statement.executeUpdateDelete();
        }
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    @Override
    public String simpleQueryForString(String sql, Object[] bindArgs) {
        try (SQLiteStatement statement = compile(sql, bindArgs)) {
            return statement.simpleQueryForString();
        }
    }

    private SQLiteStatement compile(String sql, Object[] bindArgs) {
        SQLiteStatement statement = db.compileStatement(sql);
        for (int i = 0; bindArgs != null && i < bindArgs.length; i++) {
            DatabaseUtils.bindObjectToProgram(statement, i + 1, bindArgs[i]);
        }
        return statement;
    }
}
