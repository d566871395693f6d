/*
 * Maps rows of the avatars table to SquiDB models. One Property per column feeds a properties
 * array that the Table already holds. The second static block fills that array in field order and
 * registers rowId with the Table. The only seeded default is deleted = false. Getters wrap
 * get(property), and the sex getter turns the stored name back into a Sex constant.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.app.types.Sex;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.BooleanProperty;
import com.yahoo.squidb.sql.Property.EnumProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class DbAvatar extends AndroidTableModel {
    /**
     * Nine slots for rowid plus eight columns. Adding a column needs a larger array and a new
     * assignment below.
     */
    public static final Property<?>[] properties = new Property[9];

    public static final Table table = new Table(DbAvatar.class, properties, "avatars", null, null);

    public static final TableModelName tableModelName = new TableModelName(DbAvatar.class, table.getName());

    public static final LongProperty rowId = new LongProperty(tableModelName, "rowid");

    public static final StringProperty serverId = new StringProperty(tableModelName, "serverId");
    public static final StringProperty name = new StringProperty(tableModelName, "name");
    public static final StringProperty breed = new StringProperty(tableModelName, "breed");
    public static final StringProperty profileImageName = new StringProperty(tableModelName, "profileImageName");
    public static final StringProperty parseProfileImageFileJson = new StringProperty(tableModelName, "parseProfileImageFileJson");
    public static final LongProperty birthDate = new LongProperty(tableModelName, "birthDate");
    /**
     * Stored as the enum constant's name string, which getSex converts back.
     */
    public static final EnumProperty<Sex> sex = new EnumProperty<>(tableModelName, "sex");
    /**
     * The only column with a DEFAULT clause; valuesStorage mirrors it below.
     */
    public static final BooleanProperty deleted = new BooleanProperty(tableModelName, "deleted", "DEFAULT 0");

    static {
        // Instance is created and discarded before the default values storage is set up
        new DbAvatar();
    }

    /**
     * Seeded in the later static block; it holds one entry, for deleted.
     */
    public static final ValuesStorage valuesStorage = new ContentValuesStorage();

    public static final Parcelable.Creator<DbAvatar> CREATOR = new ModelCreator<>(DbAvatar.class);

    static {
        // Slot order follows field declaration order, with the row id at 0.
        properties[0] = rowId;
        properties[1] = serverId;
        properties[2] = name;
        properties[3] = breed;
        properties[4] = profileImageName;
        properties[5] = parseProfileImageFileJson;
        properties[6] = birthDate;
        properties[7] = sex;
        properties[8] = deleted;

        // A new avatar reads deleted as false, matching the column's DEFAULT 0.
        valuesStorage.put(deleted.getName(), false);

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
        return (DbAvatar) super.clone();
    }

    @Override
    public TableModel setRowId(long id) {
        // Returns this for chaining.
        super.setRowId(id);
        return this;
    }

    public String getServerId() {
        return get(serverId);
    }

    public String getName() {
        return get(name);
    }

    public String getBreed() {
        return get(breed);
    }

    public String getProfileImageName() {
        return get(profileImageName);
    }

    /**
     * Boxed Long with no default.
     */
    public Long getBirthDate() {
        return get(birthDate);
    }

    /**
     * Null stays null. A stored name that matches no Sex constant makes valueOf throw
     * IllegalArgumentException.
     */
    public Sex getSex() {
        String val = get(sex);
        return val == null ? null : Sex.valueOf(val);
    }

}
