// Stands in for SquiDB's com.yahoo.squidb.android.ContentValuesStorage (SquiDB is not served): values kept in
// Android's ContentValues.
package com.yahoo.squidb.android;

import android.content.ContentValues;

import com.yahoo.squidb.data.ValuesStorage;

import java.util.Set;

public class ContentValuesStorage extends ValuesStorage {
    private final ContentValues values;

    public ContentValuesStorage() {
        this(new ContentValues());
    }

    public ContentValuesStorage(ContentValues values) {
        this.values = values;
    }

    public ContentValues getContentValues() {
        return values;
    }

    @Override
    public void put(String key, Object value) {
        values.putObject(key, value);
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public Set<String> keySet() {
        return values.keySet();
    }

    @Override
    public int size() {
        return values.size();
    }
}
