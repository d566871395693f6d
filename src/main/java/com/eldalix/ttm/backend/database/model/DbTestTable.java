/*
 * Maps rows of the testtable table to SquiDB models with a single name column besides rowid. It
 * follows the same static setup as the other models: the Table is built over a properties array
 * that the static block fills afterwards, and no defaults are seeded.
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
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class DbTestTable extends AndroidTableModel {
    /**
     * Two slots, for rowid and name.
     */
    public static final Property<?>[] properties = new Property[2];

    public static final Table table = new Table(DbTestTable.class, properties, "testtable", null, null);

    public static final TableModelName tableModelName = new TableModelName(DbTestTable.class, table.getName());

    public static final LongProperty rowId = new LongProperty(tableModelName, "rowid");

    public static final StringProperty name = new StringProperty(tableModelName, "name");

    static {
        // Instance is created and discarded before the default values storage is set up
        new DbTestTable();
    }

    /**
     * Left empty, because no column here has a default.
     */
    public static final ValuesStorage valuesStorage = new ContentValuesStorage();

    public static final Parcelable.Creator<DbTestTable> CREATOR = new ModelCreator<>(DbTestTable.class);

    static {
        // The array is filled after the Property fields exist, and the Table sees the entries
        // through the shared reference.
        properties[0] = rowId;
        properties[1] = name;

        // Registers the row id property.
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
        // The cast checks the runtime type only; callers still cast the result.
        return (DbTestTable) super.clone();
    }

    @Override
    public TableModel setRowId(long id) {
        // Returns this for chaining.
        super.setRowId(id);
        return this;
    }
}
