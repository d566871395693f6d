package com.eldalix.ttm.backend.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.ParseException;

public class DateHelperTest {

    @Test
    public void parseDateIsReadAsUtc() throws Exception {
        assertEquals(1580474096789L, DateHelper.parseIsoDate("2020-01-31T12:34:56.789Z").getTime());
    }

    @Test(expected = ParseException.class)
    public void otherFormatsAreRejected() throws Exception {
        DateHelper.parseIsoDate("31.01.2020");
    }
}
