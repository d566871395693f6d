package com.eldalix.ttm.backend.app.audio.utils;

import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;

/**
 * The data type of each written span of a circular buffer, by buffer position.
 */
public class RangeContainer {
    public static final DataType DEFAULT_DATA_TYPE = new DataType(0, false);

    public final RangeMap<Integer, DataType> rangeMap = TreeRangeMap.create();

    /**
     * Forgets the types of [start, start + length) and returns the one that span had: a preferred
     * type wins, else the first one; DEFAULT_DATA_TYPE when none was recorded.
     */
    public synchronized DataType removeRange(int start, int length) {
        Range<Integer> range = Range.closedOpen(start, start + length);
        DataType result = null;
        for (DataType type : rangeMap.subRangeMap(range).asMapOfRanges().values()) {
            if (result == null || (type.preferred && !result.preferred)) {
                result = type;
            }
        }
        rangeMap.remove(range);
        return result == null ? DEFAULT_DATA_TYPE : result;
    }

    public static class DataType {
        public final int type;
        /**
         * Wins over other types read in the same chunk.
         */
        public final boolean preferred;

        public DataType(int type, boolean preferred) {
            this.type = type;
            this.preferred = preferred;
        }
    }

    /**
     * Receives the type of the data a read returned.
     */
    public static class DataTypeWrapper {
        public DataType dataType;
    }
}
