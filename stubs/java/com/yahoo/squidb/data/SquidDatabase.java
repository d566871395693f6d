// Stands in for SquiDB's com.yahoo.squidb.data.SquidDatabase (SquiDB is not served): opens the database through
// the subclass's open helper (creating, upgrading or downgrading it), and reads and writes models. Every value goes
// into the SQL as a parameter.
package com.yahoo.squidb.data;

import android.database.Cursor;

import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;

import java.util.ArrayList;
import java.util.List;

public abstract class SquidDatabase {
    private ISQLiteOpenHelper helper;
    private ISQLiteDatabase database;

    public abstract String getName();

    protected abstract int getVersion();

    protected abstract Table[] getTables();

    protected abstract boolean onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion);

    protected boolean onDowngrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

    protected abstract ISQLiteOpenHelper createOpenHelper(String databaseName, OpenHelperDelegate delegate, int version);

    public final class OpenHelperDelegate {
        public void onCreate(ISQLiteDatabase db) {
            database = db;
            createTables();
        }

        public void onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
            database = db;
            if (!SquidDatabase.this.onUpgrade(db, oldVersion, newVersion)) {
                throw new IllegalStateException("Upgrade from " + oldVersion + " to " + newVersion + " failed");
            }
        }

        public void onDowngrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
            database = db;
            if (!SquidDatabase.this.onDowngrade(db, oldVersion, newVersion)) {
                throw new IllegalStateException("Downgrade from " + oldVersion + " to " + newVersion + " failed");
            }
        }
    }

    protected synchronized ISQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = createOpenHelper(getName(), new OpenHelperDelegate(), getVersion());
            database = helper.openForWriting();
        }
        return database;
    }

    private void createTables() {
        for (Table table : getTables()) {
            database.execSQL(table.getCreateTableSql());
        }
    }

    /** Drops every table and creates them again, empty. */
    public synchronized void recreate() {
        getDatabase();
        for (Table table : getTables()) {
            database.execSQL("DROP TABLE IF EXISTS " + table.getName());
        }
        createTables();
    }

    /** Adds the property's column to its table; false if that fails (for instance, it is already there). */
    protected boolean tryAddColumn(Property<?> property) {
        try {
            getDatabase().execSQL("ALTER TABLE " + property.tableModelName.tableName + " ADD COLUMN "
                    + property.getColumnDefinitionSql());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public Table getTable(Class<?> modelClass) {
        for (Table table : getTables()) {
            if (table.getModelClass() == modelClass) {
                return table;
            }
        }
        throw new IllegalArgumentException("No table for " + modelClass);
    }

    public <TYPE extends AbstractModel> SquidCursor<TYPE> query(Class<TYPE> modelClass, Query query) {
        if (query.getTable() == null) {
            query.from(getTable(modelClass));
        }
        if (query.getFields().isEmpty()) {
            query.getFields().addAll(java.util.Arrays.asList(query.getTable().getProperties()));
        }
        List<Object> args = new ArrayList<>();
        String sql = query.toSql(args);
        return new SquidCursor<>(getDatabase().rawQuery(sql, args.toArray()), query.getFields());
    }

    public ICursor rawQuery(String sql, Object[] sqlArgs) {
        return getDatabase().rawQuery(sql, sqlArgs);
    }

    /** The first column of the first row; SQLiteDoneException when there is no row. */
    public String simpleQueryForString(String sql, Object[] sqlArgs) {
        return getDatabase().simpleQueryForString(sql, sqlArgs);
    }

    public void execSqlOrThrow(String sql, Object[] bindArgs) {
        getDatabase().execSQL(sql, bindArgs);
    }

    public <TYPE extends TableModel> TYPE fetch(Class<TYPE> modelClass, long id, Property<?>... properties) {
        return fetchByCriterion(modelClass, getTable(modelClass).getRowIdProperty().eq(id), properties);
    }

    public <TYPE extends AbstractModel> TYPE fetchByCriterion(Class<TYPE> modelClass, Criterion criterion,
            Property<?>... properties) {
        Query query = Query.select(properties.length == 0 ? getTable(modelClass).getProperties() : properties)
                .where(criterion).limit(1);
        return fetchByQuery(modelClass, query);
    }

    public <TYPE extends AbstractModel> TYPE fetchByQuery(Class<TYPE> modelClass, Query query) {
        SquidCursor<TYPE> cursor = query(modelClass, query);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TYPE model = modelClass.newInstance();
            model.readPropertiesFromCursor(cursor);
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    public int count(Class<? extends AbstractModel> modelClass, Criterion criterion) {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(getTable(modelClass).getName());
        if (criterion != null) {
            criterion.appendToSql(sql.append(" WHERE "), args);
        }
        Cursor cursor = getDatabase().rawQuery(sql.toString(), args.toArray());
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /** Inserts a new model (with its defaults) or updates the values set on a saved one. */
    public boolean persist(TableModel item) {
        return item.isSaved() ? saveExisting(item) : createNew(item);
    }

    public boolean createNew(TableModel item) {
        ValuesStorage values = item.getMergedValues();
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (ValuesStorage source : new ValuesStorage[]{item.getDefaultValues(), values}) {
            for (String key : source.keySet()) {
                if (!key.equals(item.getRowIdProperty().getName()) && (source == values || !values.containsKey(key))) {
                    columns.append(args.isEmpty() ? "" : ", ").append(key);
                    marks.append(args.isEmpty() ? "?" : ", ?");
                    args.add(source.get(key));
                }
            }
        }
        String table = getTable(item.getClass()).getName();
        long id = getDatabase().executeInsert(args.isEmpty() ? "INSERT INTO " + table + " DEFAULT VALUES"
                : "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", args.toArray());
        if (id <= 0) {
            return false;
        }
        item.setRowId(id);
        item.markSaved();
        return true;
    }

    public boolean saveExisting(TableModel item) {
        ValuesStorage setValues = item.getSetValues();
        if (setValues == null || setValues.size() == 0) {
            return true;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(getTable(item.getClass()).getName()).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (String key : setValues.keySet()) {
            if (!key.equals(item.getRowIdProperty().getName())) {
                sql.append(args.isEmpty() ? "" : ", ").append(key).append(" = ?");
                args.add(setValues.get(key));
            }
        }
        args.add(item.getRowId());
        boolean updated = args.size() == 1
                || getDatabase().executeUpdateDelete(sql.append(" WHERE rowid = ?").toString(), args.toArray()) > 0;
        if (updated) {
            item.markSaved();
        }
        return updated;
    }

    public boolean delete(Class<? extends TableModel> modelClass, long id) {
        return deleteWhere(modelClass, getTable(modelClass).getRowIdProperty().eq(id)) > 0;
    }

    /** Deletes the rows the criterion matches; all of them when it is null. */
    public int deleteWhere(Class<? extends TableModel> modelClass, Criterion criterion) {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(getTable(modelClass).getName());
        if (criterion != null) {
            criterion.appendToSql(sql.append(" WHERE "), args);
        }
        return getDatabase().executeUpdateDelete(sql.toString(), args.toArray());
    }
}
