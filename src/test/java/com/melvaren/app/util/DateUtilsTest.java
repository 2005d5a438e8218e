package com.melvaren.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The date rules that report ranges and table usage durations rest on. */
public class DateUtilsTest {

    @Test
    public void partialDaysRoundUpAndDurationsDropSeconds() {
        assertEquals(1, DateUtils.daysBetween(0, 86400));
        assertEquals(2, DateUtils.daysBetween(0, 90000));
        assertEquals("1小时2分钟", DateUtils.formatDuration(0, 3725));
        assertEquals("5分钟", DateUtils.formatDuration(100, 400));
        assertEquals(44580, DateUtils.parseTimeToSeconds("12:23:45"));
        assertEquals(0, DateUtils.parseTimeToSeconds("1223"));
    }
}
