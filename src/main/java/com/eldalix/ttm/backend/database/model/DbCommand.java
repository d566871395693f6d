/*
 * Maps rows of the commands table to SquiDB models. One Property per column is collected into a
 * properties array that the Table references. The second static block fills that array, seeds
 * defaults for name and commandOrder, and registers the row id. Getters wrap get(property), and
 * the color and icon getters convert stored constant names back into CommandColor and CommandIcon.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.app.tasks.commands.CommandColor;
import com.eldalix.ttm.backend.app.tasks.commands.CommandIcon;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.EnumProperty;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class DbCommand extends AndroidTableModel {
    /**
     * Nine slots for rowid plus eight columns. Keep this size matched to the assignments below.
     */
    public static final Property<?>[] properties = new Property[9];

    public static final Table table = new Table(DbCommand.class, properties, "commands", null, null);

    public static final TableModelName tableModelName = new TableModelName(DbCommand.class, table.getName());

    public static final LongProperty rowId = new LongProperty(tableModelName, "rowid");

    public static final StringProperty serverId = new StringProperty(tableModelName, "serverId");
    /**
     * The DEFAULT NULL clause is mirrored by putNull in the static block.
     */
    public static final StringProperty name = new StringProperty(tableModelName, "name", "DEFAULT NULL");
    public static final EnumProperty<CommandColor> color = new EnumProperty<>(tableModelName, "color");
    public static final EnumProperty<CommandIcon> icon = new EnumProperty<>(tableModelName, "icon");
    public static final StringProperty audioFileName = new StringProperty(tableModelName, "audioFileName");
    public static final LongProperty audioDuration = new LongProperty(tableModelName, "audioDuration");
    public static final StringProperty parseAudioFileJson = new StringProperty(tableModelName, "parseAudioFileJson");
    /**
     * Defaults to 0 in SQL and in valuesStorage, so a new command's order starts at 0.
     */
    public static final IntegerProperty commandOrder = new IntegerProperty(tableModelName, "commandOrder", "DEFAULT 0");

    static {
        // Instance is created and discarded before the default values storage is set up
        new DbCommand();
    }

    /**
     * Seeded below with entries for name and commandOrder only.
     */
    public static final ValuesStorage valuesStorage = new ContentValuesStorage();

    public static final Parcelable.Creator<DbCommand> CREATOR = new ModelCreator<>(DbCommand.class);

    static {
        // Assigned in field declaration order, with rowid first.
        properties[0] = rowId;
        properties[1] = serverId;
        properties[2] = name;
        properties[3] = color;
        properties[4] = icon;
        properties[5] = audioFileName;
        properties[6] = audioDuration;
        properties[7] = parseAudioFileJson;
        properties[8] = commandOrder;

        // commandOrder takes an int 0, not a long, because it is an IntegerProperty. name gets an
        // explicit null.
        valuesStorage.putNull(name.getName());
        valuesStorage.put(commandOrder.getName(), 0);

        // Registers the row id property with the Table.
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
        // The cast checks the runtime type only; callers still cast the AbstractModel result.
        return (DbCommand) super.clone();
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

    public CommandColor getColor() {

        // A null column gives null. A name with no CommandColor constant makes valueOf throw
        // IllegalArgumentException.
        String val = get(color);
        return val == null ? null : CommandColor.valueOf(val);
    }

    public CommandIcon getIcon() {
        // Same conversion as getColor, using CommandIcon.
        String val = get(icon);
        return val == null ? null : CommandIcon.valueOf(val);
    }

    public String getAudioFileName() {
        return get(audioFileName);
    }

    /**
     * Boxed Long; no default is registered for this column.
     */
    public Long getAudioDuration() {
        return get(audioDuration);
    }

    /**
     * A new model returns 0 from the seeded default.
     */
    public Integer getCommandOrder() {
        return get(commandOrder);
    }
}
