/*
 * Maps rows of the activity_log_event SQLite table to SquiDB model objects. Each column is a
 * static Property, a shared Table is built over the properties array, and a shared store holds
 * default values. Static initialization runs top to bottom: the empty array and the Table come
 * first, then the Property fields, and the last static block fills the array and the defaults.
 * Because the Table keeps the same array reference, it sees the columns once they are assigned.
 * Instances read columns through get(property), and the typed getters at the end wrap that call
 * for three columns.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.BooleanProperty;
import com.yahoo.squidb.sql.Property.EnumProperty;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class DbActivityLogEvent extends AndroidTableModel {
    /**
     * Eleven slots, one per column including rowid. Adding a column means raising this size and
     * adding an assignment below; otherwise the new assignment throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final Property<?>[] properties = new Property[11];

    public static final Table table = new Table(DbActivityLogEvent.class, properties, "activity_log_event", null, null);

    public static final TableModelName tableModelName = new TableModelName(DbActivityLogEvent.class, table.getName());

    /**
     * Refers to SQLite's built-in rowid column, so no separate id column is declared.
     */
    public static final LongProperty rowId = new LongProperty(tableModelName, "rowid");

    public static final LongProperty sessionId = new LongProperty(tableModelName, "sessionId");
    public static final IntegerProperty eventOrder = new IntegerProperty(tableModelName, "eventOrder");
    public static final LongProperty start = new LongProperty(tableModelName, "start");
    /**
     * The SQL DEFAULT clause only applies to rows inserted without this column. The matching Java
     * default is put in valuesStorage below, so an in-memory model falls back to the same value.
     */
    public static final LongProperty duration = new LongProperty(tableModelName, "duration", "DEFAULT 0");
    public static final BooleanProperty isComplete = new BooleanProperty(tableModelName, "isComplete", "DEFAULT 0");
    public static final StringProperty payload = new StringProperty(tableModelName, "payload", "DEFAULT NULL");
    public static final BooleanProperty isFileUploaded = new BooleanProperty(tableModelName, "isFileUploaded", "DEFAULT 0");
    public static final EnumProperty<ActivityLogEventType> eventType = new EnumProperty<>(tableModelName, "eventType");
    public static final LongProperty fileRelatedLength = new LongProperty(tableModelName, "fileRelatedLength", "DEFAULT 0");
    public static final StringProperty fileName = new StringProperty(tableModelName, "fileName");

    static {
        // Instance is created and discarded before the default values storage is set up
        new DbActivityLogEvent();
    }

    /**
     * Declared after the throwaway instance and filled only in the later static block. Moving the
     * puts above this line would call them on a null field.
     */
    public static final ValuesStorage valuesStorage = new ContentValuesStorage();

    /**
     * Lets Android rebuild instances of this class from a Parcel.
     */
    public static final Parcelable.Creator<DbActivityLogEvent> CREATOR = new ModelCreator<>(DbActivityLogEvent.class);

    static {
        // Slots follow the declaration order of the fields, so slot 0 is the row id.
        properties[0] = rowId;
        properties[1] = sessionId;
        properties[2] = eventOrder;
        properties[3] = start;
        properties[4] = duration;
        properties[5] = isComplete;
        properties[6] = payload;
        properties[7] = isFileUploaded;
        properties[8] = eventType;
        properties[9] = fileRelatedLength;
        properties[10] = fileName;

        // duration and fileRelatedLength get 0L to match their LongProperty type. The two booleans
        // get false to mirror DEFAULT 0, and payload gets an explicit null to mirror DEFAULT NULL.
        valuesStorage.put(duration.getName(), 0L);
        valuesStorage.put(isComplete.getName(), false);
        valuesStorage.putNull(payload.getName());
        valuesStorage.put(isFileUploaded.getName(), false);
        valuesStorage.put(fileRelatedLength.getName(), 0L);

        // Registers rowId with the Table so it knows which property carries the row id.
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
        // The cast only checks the runtime type; the declared return type stays AbstractModel, so
        // callers still need their own cast.
        return (DbActivityLogEvent) super.clone();
    }

    @Override
    public TableModel setRowId(long id) {
        // Returns this so calls can be chained, typed as TableModel rather than this class.
        super.setRowId(id);
        return this;
    }


    /**
     * The enum is stored as its constant name. A null column gives null, and a stored name with no
     * matching ActivityLogEventType constant makes valueOf throw IllegalArgumentException.
     */
    public ActivityLogEventType getEventType() {
        String val = get(eventType);
        return val == null ? null : ActivityLogEventType.valueOf(val);
    }

    public String getFileName() {
        return get(fileName);
    }

    /**
     * Returns a boxed Long; a new model falls back to the 0L default set above.
     */
    public Long getFileRelatedLength() {
        return get(fileRelatedLength);
    }
}
