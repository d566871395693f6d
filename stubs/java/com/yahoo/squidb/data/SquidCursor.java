// Stands in for SquiDB's com.yahoo.squidb.data.SquidCursor (SquiDB is not served): a cursor that reads its rows'
// values by property.
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.yahoo.squidb.sql.Property;

import java.util.List;

public class SquidCursor<TYPE extends AbstractModel> extends CursorWrapper implements ICursor {
    private final List<Property<?>> fields;

    public SquidCursor(Cursor cursor, List<Property<?>> fields) {
        super(cursor);
        this.fields = fields;
    }

    public List<Property<?>> getFields() {
        return fields;
    }

    public <T> T get(Property<T> property) {
        return property.readFrom(this, getColumnIndexOrThrow(property.getName()));
    }
}
