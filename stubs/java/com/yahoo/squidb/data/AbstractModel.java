// Stands in for SquiDB's com.yahoo.squidb.data.AbstractModel (SquiDB is not served): a row's values as read from
// the database, the values set since, and the model's defaults, read in that order.
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Property;

import java.util.List;

public abstract class AbstractModel implements Cloneable {
    protected ValuesStorage values;
    protected ValuesStorage setValues;

    public abstract ValuesStorage getDefaultValues();

    protected abstract ValuesStorage newValuesStorage();

    public <TYPE> TYPE get(Property<TYPE> property) {
        String name = property.getName();
        if (setValues != null && setValues.containsKey(name)) {
            return property.cast(setValues.get(name));
        } else if (values != null && values.containsKey(name)) {
            return property.cast(values.get(name));
        } else if (getDefaultValues().containsKey(name)) {
            return property.cast(getDefaultValues().get(name));
        }
        throw new UnsupportedOperationException(name + " has no value in this model");
    }

    public boolean containsValue(Property<?> property) {
        String name = property.getName();
        return (setValues != null && setValues.containsKey(name)) || (values != null && values.containsKey(name));
    }

    public <TYPE> void set(Property<TYPE> property, TYPE value) {
        if (setValues == null) {
            setValues = newValuesStorage();
        }
        setValues.put(property.getName(), value);
    }

    public void clearValue(Property<?> property) {
        if (setValues != null) {
            setValues.remove(property.getName());
        }
        if (values != null) {
            values.remove(property.getName());
        }
    }

    public ValuesStorage getSetValues() {
        return setValues;
    }

    /** Values from the database and those set since, without defaults. */
    public ValuesStorage getMergedValues() {
        ValuesStorage merged = newValuesStorage();
        if (values != null) {
            merged.putAll(values);
        }
        if (setValues != null) {
            merged.putAll(setValues);
        }
        return merged;
    }

    /** The set values count as saved: they join the database values. */
    public void markSaved() {
        values = getMergedValues();
        setValues = null;
    }

    public void readPropertiesFromCursor(SquidCursor<?> cursor) {
        values = newValuesStorage();
        setValues = null;
        List<Property<?>> fields = cursor.getFields();
        for (Property<?> field : fields) {
            values.put(field.getName(), cursor.get(field));
        }
    }

    @Override
    public AbstractModel clone() {
        try {
            AbstractModel clone = (AbstractModel) super.clone();
            clone.values = values == null ? null : getCopy(values);
            clone.setValues = setValues == null ? null : getCopy(setValues);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    private ValuesStorage getCopy(ValuesStorage source) {
        ValuesStorage copy = newValuesStorage();
        copy.putAll(source);
        return copy;
    }
}
