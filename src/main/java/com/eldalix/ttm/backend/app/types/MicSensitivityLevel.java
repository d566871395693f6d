/*
 * Microphone sensitivity steps, each with an integer code from 10 to 50 and a scaling factor from
 * 0 to 1.
 */
package com.eldalix.ttm.backend.app.types;

public enum MicSensitivityLevel {
    VERY_LOW(10), LOW(20), MEDIUM(30), HIGH(40), VERY_HIGH(50);

    public final int value;

    MicSensitivityLevel(int value) {
        this.value = value;
    }

    /**
     * Searches the constants in order for a matching code. Any code other than 10, 20, 30, 40 or
     * 50 throws an unchecked exception with no message.
     */
    public static MicSensitivityLevel fromValue(long value) {
        for (MicSensitivityLevel level : values()) {
            if (level.value == value)
                return level;
        }

        throw new RuntimeException();
    }

    public float getFactor() {
        switch (this) {
            case VERY_LOW: return 0;
            case LOW: return 0.2f;
            case MEDIUM: return 0.5f;
            case HIGH: return 0.8f;
            case VERY_HIGH: return 1.0f;
        }
        return 0;
    }
}
