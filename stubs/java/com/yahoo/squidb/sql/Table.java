// Stands in for SquiDB's com.yahoo.squidb.sql.Table (SquiDB is not served): a model's table, its properties and its schema.
package com.yahoo.squidb.sql;

public class Table {
    private final Class<?> modelClass;
    private final Property<?>[] properties;
    private final String name;
    private final String tableConstraint;
    private Property.LongProperty rowIdProperty;

    public Table(Class<?> modelClass, Property<?>[] properties, String name, String databaseName, String tableConstraint) {
        this.modelClass = modelClass;
        this.properties = properties;
        this.name = name;
        this.tableConstraint = tableConstraint;
    }

    public String getName() {
        return name;
    }

    public Class<?> getModelClass() {
        return modelClass;
    }

    public Property<?>[] getProperties() {
        return properties;
    }

    public Property.LongProperty getRowIdProperty() {
        return rowIdProperty;
    }

    public void setRowIdProperty(Property.LongProperty rowIdProperty) {
        this.rowIdProperty = rowIdProperty;
    }

    /** SQLite's own rowid stays implicit; every other property becomes a column. */
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        String separator = "";
        for (Property<?> property : properties) {
            if (property != rowIdProperty || !"rowid".equalsIgnoreCase(property.getName())) {
                sql.append(separator).append(property.getColumnDefinitionSql());
                separator = ", ";
            }
        }
        if (tableConstraint != null) {
            sql.append(", ").append(tableConstraint);
        }
        return sql.append(")").toString();
    }
}
