/*
 * Maps rows of the user_subscription table to SquiDB models, with platform, type and
 * expirationDate columns besides rowid. The static block fills the properties array that the Table
 * already holds and registers the row id. There are no defaults and no typed getters, so values
 * are read through get(property).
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

public class DbUserSubscription extends AndroidTableModel {
    /**
     * Four slots, for rowid plus three columns. Adding a column needs a larger array.
     */
    public static final Property<?>[] properties = new Property[4];

    public static final Table table = new Table(DbUserSubscription.class, properties, "user_subscription", null, null);

    public static final TableModelName tableModelName = new TableModelName(DbUserSubscription.class, table.getName());

    public static final LongProperty rowId = new LongProperty(tableModelName, "rowid");

    public static final StringProperty platform = new StringProperty(tableModelName, "platform");
    public static final StringProperty type = new StringProperty(tableModelName, "type");
    /**
     * Long column without a default.
     */
    public static final LongProperty expirationDate = new LongProperty(tableModelName, "expirationDate");

    static {
        // Instance is created and discarded before the default values storage is set up
        new DbUserSubscription();
    }

    /**
     * Left empty, because no column declares a default.
     */
    public static final ValuesStorage valuesStorage = new ContentValuesStorage();

    public static final Parcelable.Creator<DbUserSubscription> CREATOR = new ModelCreator<>(DbUserSubscription.class);

    static {
        // Assigned in field declaration order, with the row id first.
        properties[0] = rowId;
        properties[1] = platform;
        properties[2] = type;
        properties[3] = expirationDate;

        // Registers rowId as the Table's row id property.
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
        // The cast checks the runtime type only; callers still need their own cast.
        return (DbUserSubscription) super.clone();
    }

    @Override
    public TableModel setRowId(long id) {
        // Returns this for chaining.
        super.setRowId(id);
        return this;
    }
}
