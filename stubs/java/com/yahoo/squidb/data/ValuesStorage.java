// Stands in for SquiDB's com.yahoo.squidb.data.ValuesStorage (SquiDB is not served): column name to value.
package com.yahoo.squidb.data;

import java.util.Set;

public abstract class ValuesStorage {
    public abstract void put(String key, Object value);

    public abstract Object get(String key);

    public abstract boolean containsKey(String key);

    public abstract void remove(String key);

    public abstract Set<String> keySet();

    public abstract int size();

    public void putNull(String key) {
        put(key, null);
    }

    public void putAll(ValuesStorage other) {
        for (String key : other.keySet()) {
            put(key, other.get(key));
        }
    }
}
