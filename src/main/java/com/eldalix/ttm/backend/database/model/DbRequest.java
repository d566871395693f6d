/*
 * Maps rows of the requests table to SquiDB models. Eleven columns, including a blob, sit in a
 * properties array that the Table references. The static block fills that array in field order and
 * registers the row id. Unlike the avatar and command models, no column has a DEFAULT clause and
 * no Java default is seeded, so valuesStorage stays empty. Getters wrap get(property) for four
 * columns.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.BlobProperty;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class DbRequest extends AndroidTableModel {
    /**
     * Eleven slots for rowid plus ten columns. Adding a column means enlarging this array and
     * assigning the new slot.
     */
    public static final Property<?>[] properties = new Property[11];

    public static final Table table = new Table(DbRequest.class, properties, "requests", null, null);

    public static final TableModelName tableModelName = new TableModelName(DbRequest.class, table.getName());

    public static final LongProperty rowId = new LongProperty(tableModelName, "rowid");

    public static final StringProperty jsonData = new StringProperty(tableModelName, "jsonData");
    public static final StringProperty queue = new StringProperty(tableModelName, "queue");
    public static final StringProperty tags = new StringProperty(tableModelName, "tags");
    public static final StringProperty tableName = new StringProperty(tableModelName, "tableName");
    public static final LongProperty dbId = new LongProperty(tableModelName, "dbId");
    public static final IntegerProperty operation = new IntegerProperty(tableModelName, "operation");
    public static final IntegerProperty errorCode = new IntegerProperty(tableModelName, "errorCode");
    public static final StringProperty errorText = new StringProperty(tableModelName, "errorText");
    public static final LongProperty lastTry = new LongProperty(tableModelName, "lastTry");
    /**
     * Blob column, holding a byte array.
     */
    public static final BlobProperty fileContent = new BlobProperty(tableModelName, "fileContent");

    static {
        // Instance is created and discarded before the default values storage is set up
        new DbRequest();
    }

    /**
     * No puts are made into this store, so getDefaultValues returns an empty set of defaults.
     */
    public static final ValuesStorage valuesStorage = new ContentValuesStorage();

    public static final Parcelable.Creator<DbRequest> CREATOR = new ModelCreator<>(DbRequest.class);

    static {
        // Slot order follows field declaration order, with the row id at 0.
        properties[0] = rowId;
        properties[1] = jsonData;
        properties[2] = queue;
        properties[3] = tags;
        properties[4] = tableName;
        properties[5] = dbId;
        properties[6] = operation;
        properties[7] = errorCode;
        properties[8] = errorText;
        properties[9] = lastTry;
        properties[10] = fileContent;

        // Tells the Table which property carries the row id.
        table.setRowIdProperty(rowId);
    }

    @Override
    public ValuesStorage getDefaultValues() {
        return valuesStorage;
    }

    @Override
    public LongProperty getRowIdProperty() {
        return rowId;
    }

    @Override
    public long getRowId() {
        return super.getRowId();
    }

    @Override
    public AbstractModel clone() {
        // The cast checks the runtime type only; the declared return stays AbstractModel.
        return (DbRequest) super.clone();
    }

    @Override
    public TableModel setRowId(long id) {
        // Returns this for chaining.
        super.setRowId(id);
        return this;
    }

    public String getJsonData() {
        return get(jsonData);
    }

    public String getTableName() {
        return get(tableName);
    }

    /**
     * Boxed Long with no registered default.
     */
    public Long getDbId() {
        return get(dbId);
    }

    /**
     * Boxed Integer. Check it for null before unboxing, since no default backs this column.
     */
    public Integer getOperation() {
        return get(operation);
    }
}
