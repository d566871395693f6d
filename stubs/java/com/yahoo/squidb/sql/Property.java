// Stands in for SquiDB's com.yahoo.squidb.sql.Property (SquiDB is not served): a typed column of a model's table,
// with the criteria built on it. Values go into the SQL as parameters.
package com.yahoo.squidb.sql;

import android.database.Cursor;

public abstract class Property<TYPE> {
    public final TableModelName tableModelName;
    private final String name;
    private final String columnDefinition;

    protected Property(TableModelName tableModelName, String name, String columnDefinition) {
        this.tableModelName = tableModelName;
        this.name = name;
        this.columnDefinition = columnDefinition;
    }

    public String getName() {
        return name;
    }

    public String getColumnDefinitionSql() {
        return name + " " + getSqlType() + (columnDefinition == null ? "" : " " + columnDefinition);
    }

    protected abstract String getSqlType();

    /** Reads this column from a cursor row (null when the column is NULL). */
    public abstract TYPE readFrom(Cursor cursor, int index);

    /** Converts a stored value to this property's type. */
    public TYPE cast(Object value) {
        @SuppressWarnings("unchecked") TYPE result = (TYPE) value;
        return result;
    }

    public Criterion eq(Object value) {
        return value == null ? isNull() : new BinaryCriterion(this, Operator.eq, value);
    }

    public Criterion neq(Object value) {
        return value == null ? isNotNull() : new BinaryCriterion(this, Operator.neq, value);
    }

    public Criterion isNull() {
        return new BinaryCriterion(this, Operator.is, null);
    }

    public Criterion isNotNull() {
        return new BinaryCriterion(this, Operator.isNot, null);
    }

    public static class LongProperty extends Property<Long> {
        public LongProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public LongProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        protected String getSqlType() {
            return "INTEGER";
        }

        @Override
        public Long readFrom(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getLong(index);
        }

        @Override
        public Long cast(Object value) {
            return value == null ? null : ((Number) value).longValue();
        }
    }

    public static class IntegerProperty extends Property<Integer> {
        public IntegerProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public IntegerProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        protected String getSqlType() {
            return "INTEGER";
        }

        @Override
        public Integer readFrom(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getInt(index);
        }

        @Override
        public Integer cast(Object value) {
            return value == null ? null : ((Number) value).intValue();
        }
    }

    public static class BooleanProperty extends Property<Boolean> {
        public BooleanProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public BooleanProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        protected String getSqlType() {
            return "INTEGER";
        }

        @Override
        public Boolean readFrom(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getInt(index) != 0;
        }

        @Override
        public Boolean cast(Object value) {
            return value instanceof Number ? ((Number) value).intValue() != 0 : (Boolean) value;
        }

        public Criterion isTrue() {
            return neq(0);
        }

        public Criterion isFalse() {
            return eq(0);
        }
    }

    public static class StringProperty extends Property<String> {
        public StringProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public StringProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        protected String getSqlType() {
            return "TEXT";
        }

        @Override
        public String readFrom(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getString(index);
        }
    }

    /** Stores an enum by its constant name. */
    public static class EnumProperty<T extends Enum<T>> extends StringProperty {
        public EnumProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name, null);
        }
    }

    public static class BlobProperty extends Property<byte[]> {
        public BlobProperty(TableModelName tableModelName, String name) {
            super(tableModelName, name, null);
        }

        @Override
        protected String getSqlType() {
            return "BLOB";
        }

        @Override
        public byte[] readFrom(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getBlob(index);
        }
    }
}
