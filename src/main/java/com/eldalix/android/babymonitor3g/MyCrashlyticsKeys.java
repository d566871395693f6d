/*
 * Names the station types, each carrying a text label that toString returns instead of the
 * constant name, so TYPE_BABY_MULTI_PARENT prints as baby_multiParent.
 */
package com.eldalix.android.babymonitor3g;

public class MyCrashlyticsKeys {
    public enum STATION_TYPE {
        TYPE_NOT_CONNECTED("none"), TYPE_PARENT("parent"), TYPE_BABY_MULTI_PARENT("baby_multiParent"), TYPE_BABY("baby");
        final public String text;

        STATION_TYPE(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
