package com.eldalix.ttm.backend.app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.eldalix.ttm.backend.app.audio.files.OggCrc;
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.google.common.collect.Range;

import org.junit.Test;

public class AudioUtilsTest {

    @Test
    public void oggCrcTableIsTheStandardOne() {
        assertEquals(0x04c11db7, OggCrc.crcLookup[1]);
        assertEquals(0xb1f740b4, OggCrc.crcLookup[255]);
    }

    @Test
    public void removedRangeReportsItsPreferredType() {
        RangeContainer ranges = new RangeContainer();
        RangeContainer.DataType weak = new RangeContainer.DataType(0, false);
        RangeContainer.DataType strong = new RangeContainer.DataType(1, true);
        ranges.rangeMap.put(Range.closedOpen(0, 10), weak);
        ranges.rangeMap.put(Range.closedOpen(10, 20), strong);

        assertSame(strong, ranges.removeRange(5, 10));
        assertSame(weak, ranges.removeRange(0, 5));
        assertSame(RangeContainer.DEFAULT_DATA_TYPE, ranges.removeRange(0, 5));
    }
}
