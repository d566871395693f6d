// Stands in for WebRTC's StatsReport (org.webrtc; its native code only loads on a phone): a stats report.
package org.webrtc;

public class StatsReport {
    public final Value[] values;

    public StatsReport(Value[] values) {
        this.values = values;
    }

    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
