/*
 * Maps rows of the user_defaults table to SquiDB models. Each row holds a key name alongside a
 * string value, a blob value and a boolean flag. The static block fills the properties array that
 * the Table holds and registers the row id. No defaults are seeded, and no typed getters are
 * declared, so columns are read through get(property).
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
import com.yahoo.squidb.sql.Property.BooleanProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class DbUserDefaults extends AndroidTableModel {
    /**
     * Five slots, for rowid plus four columns.
     */
    public static final Property<?>[] properties = new Property[5];

    public static final Table table = new Table(DbUserDefaults.class, properties, "user_defaults", null, null);

    public static final TableModelName tableModelName = new TableModelName(DbUserDefaults.class, table.getName());

    public static final LongProperty rowId = new LongProperty(tableModelName, "rowid");

    public static final StringProperty keyName = new StringProperty(tableModelName, "keyName");
    public static final StringProperty stringValue = new StringProperty(tableModelName, "stringValue");
    /**
     * Blob column, holding a byte array.
     */
    public static final BlobProperty byteValue = new BlobProperty(tableModelName, "byteValue");
    /**
     * Unlike the other boolean columns in this package, this one has no DEFAULT clause and no
     * seeded default.
     */
    public static final BooleanProperty userSpecific = new BooleanProperty(tableModelName, "userSpecific");

    static {
        // Instance is created and discarded before the default values storage is set up
        new DbUserDefaults();
    }

    /**
     * Never filled, so getDefaultValues returns an empty store.
     */
    public static final ValuesStorage valuesStorage = new ContentValuesStorage();

    public static final Parcelable.Creator<DbUserDefaults> CREATOR = new ModelCreator<>(DbUserDefaults.class);

    static {
        // Slots are assigned in field declaration order.
        properties[0] = rowId;
        properties[1] = keyName;
        properties[2] = stringValue;
        properties[3] = byteValue;
        properties[4] = userSpecific;

        // Tells the Table which property is the row id.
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
        // The cast checks the runtime type only; the declared return is still AbstractModel.
        return (DbUserDefaults) super.clone();
    }

    @Override
    public TableModel setRowId(long id) {
        // Returns this for chaining.
        super.setRowId(id);
        return this;
    }
}
