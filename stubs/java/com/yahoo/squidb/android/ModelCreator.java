// Stands in for SquiDB's com.yahoo.squidb.android.ModelCreator (SquiDB is not served): the Parcelable.Creator of
// a model class.
package com.yahoo.squidb.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

public class ModelCreator<TYPE extends AndroidTableModel> implements Parcelable.Creator<TYPE> {
    private final Class<TYPE> cls;

    public ModelCreator(Class<TYPE> cls) {
        this.cls = cls;
    }

    @Override
    public TYPE createFromParcel(Parcel source) {
        try {
            TYPE model = cls.newInstance();
            model.readFromParcel(source);
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public TYPE[] newArray(int size) {
        return (TYPE[]) Array.newInstance(cls, size);
    }
}
