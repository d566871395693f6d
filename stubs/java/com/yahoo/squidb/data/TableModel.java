// Stands in for SquiDB's com.yahoo.squidb.data.TableModel (SquiDB is not served): a model with a row id; 0 means
// not saved yet.
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Property.LongProperty;

public abstract class TableModel extends AbstractModel {
    public static final long NO_ID = 0;

    public abstract LongProperty getRowIdProperty();

    public long getRowId() {
        Long id = containsValue(getRowIdProperty()) ? get(getRowIdProperty()) : null;
        return id == null ? NO_ID : id;
    }

    public TableModel setRowId(long id) {
        if (id == NO_ID) {
            clearValue(getRowIdProperty());
        } else {
            set(getRowIdProperty(), id);
        }
        return this;
    }

    /** Same as getRowId(). */
    public long getId() {
        return getRowId();
    }

    public boolean isSaved() {
        return getRowId() != NO_ID;
    }
}
