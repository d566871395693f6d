// Stands in for SquiDB's com.yahoo.squidb.sql.TableModelName (SquiDB is not served): the model class and table name a property belongs to.
package com.yahoo.squidb.sql;

public class TableModelName {
    public final Class<?> modelClass;
    public final String tableName;

    public TableModelName(Class<?> modelClass, String tableName) {
        this.modelClass = modelClass;
        this.tableName = tableName;
    }
}
