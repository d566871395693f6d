package com.eldalix.ttm.backend.app.tasks.stations;

/**
 * UNDEFINED is a separate value from both SILENT and NOISY.
 */
public enum VoiceState {
                UNDEFINED,
                SILENT,
                NOISY
}
