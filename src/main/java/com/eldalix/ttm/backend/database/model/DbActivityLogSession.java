/*
 * Maps rows of the activity_log_session table to SquiDB models. The layout matches the event
 * model: a properties array shared with the Table, one Property per column, a default-values store
 * and a Parcelable creator. The second static block fills the array in field order and seeds
 * defaults for structureUploaded, isComplete and duration. The getters at the end wrap
 * get(property) for four columns and return boxed types.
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
import com.yahoo.squidb.sql.Property.BooleanProperty;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class DbActivityLogSession extends AndroidTableModel {
    /**
     * Nine slots for rowid plus eight columns. Keep this size in step with the assignments in the
     * static block.
     */
    public static final Property<?>[] properties = new Property[9];

    public static final Table table = new Table(DbActivityLogSession.class, properties, "activity_log_session", null, null);

    public static final TableModelName tableModelName = new TableModelName(DbActivityLogSession.class, table.getName());

    public static final LongProperty rowId = new LongProperty(tableModelName, "rowid");

    public static final LongProperty avatarId = new LongProperty(tableModelName, "avatarId");
    public static final BooleanProperty structureUploaded = new BooleanProperty(tableModelName, "structureUploaded", "DEFAULT 0");
    public static final BooleanProperty isComplete = new BooleanProperty(tableModelName, "isComplete", "DEFAULT 0");
    public static final LongProperty startDate = new LongProperty(tableModelName, "startDate");
    /**
     * Unlike the event model's duration, this one defaults to NULL, so a session has no duration
     * until one is set.
     */
    public static final LongProperty duration = new LongProperty(tableModelName, "duration", "DEFAULT NULL");
    public static final StringProperty monitoringId = new StringProperty(tableModelName, "monitoringId");
    public static final StringProperty deviceName = new StringProperty(tableModelName, "deviceName");
    public static final IntegerProperty version = new IntegerProperty(tableModelName, "version");

    static {
        // Instance is created and discarded before the default values storage is set up
        new DbActivityLogSession();
    }

    /**
     * Filled by the later static block, after this declaration has run, so the puts never see a
     * null field.
     */
    public static final ValuesStorage valuesStorage = new ContentValuesStorage();

    public static final Parcelable.Creator<DbActivityLogSession> CREATOR = new ModelCreator<>(DbActivityLogSession.class);

    static {
        properties[0] = rowId;
        properties[1] = avatarId;
        properties[2] = structureUploaded;
        properties[3] = isComplete;
        properties[4] = startDate;
        properties[5] = duration;
        properties[6] = monitoringId;
        properties[7] = deviceName;
        properties[8] = version;

        // Both flags start false to mirror DEFAULT 0, and duration gets an explicit null to mirror
        // DEFAULT NULL.
        valuesStorage.put(structureUploaded.getName(), false);
        valuesStorage.put(isComplete.getName(), false);
        valuesStorage.putNull(duration.getName());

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
        // The cast checks the runtime type only; callers still receive an AbstractModel.
        return (DbActivityLogSession) super.clone();
    }

    @Override
    public TableModel setRowId(long id) {
        // Returns this for chaining.
        super.setRowId(id);
        return this;
    }

    public Long getAvatarId() {
        return get(avatarId);
    }

    public String getMonitoringId() {
        return get(monitoringId);
    }

    /**
     * Falls back to the null default, so an unset duration comes back as null. Unboxing that into
     * a primitive long throws NullPointerException.
     */
    public Long getDuration() {
        return get(duration);
    }

    /**
     * Boxed Long, with no default registered for this column.
     */
    public Long getStartDate() {
        return get(startDate);
    }
}
