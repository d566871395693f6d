/*
 * Returns the map's value for key, or defaultValue when the key is missing or is mapped to null.
 */
package com.eldalix.ttm.backend.core.utils;

import java.util.Map;

public class MapCompat {

    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        V result = map.get(key);
        if (result != null) {
            return result;
        } else {
            return defaultValue;
        }
    }

}
