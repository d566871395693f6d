/*
 * Shared DataType constants for streamed audio ranges. strongDataType also tags the silence that
 * flush adds as padding.
 */
package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;

/**
 * Centralized data types for streamed audio
 */
public class AudioTypes {
    public static final RangeContainer.DataType strongDataType = new RangeContainer.DataType(1, true);
    public static final RangeContainer.DataType listeningDataType = new RangeContainer.DataType(0, false);
}
