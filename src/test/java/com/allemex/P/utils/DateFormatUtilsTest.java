/*
 * Checks DateFormatUtils in two ways. One test parses .NET JSON dates of the form /Date(ms±zone)/
 * into instants and turns them into epoch-second strings. The other formats and parses dates in
 * the default time zone. That second test changes the zone, and restoreZone puts it back after
 * each test.
 */
package com.allemex.P.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilsTest {
    /**
     * JUnit makes a new instance for each test, so this holds the zone as it was just before that
     * test, and restoreZone restores exactly that.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void netJsonDatesGiveTheInstantWhateverTheOffset() {
        // The offset after the milliseconds does not move the instant: +0800 and -0500 give the
        // same epoch value. A negative count, one day before 1970, is read too.
        assertEquals(1418745600000L, DateFormatUtils.GetDateFromJsonString("/Date(1418745600000+0800)/").getTime());
        assertEquals(1418745600000L, DateFormatUtils.getDateFromNetJsonString("/Date(1418745600000-0500)/").getTime());
        assertEquals(-86400000L, DateFormatUtils.GetDateFromJsonString("/Date(-86400000)/").getTime());
        assertNull(DateFormatUtils.GetDateFromJsonString("2014-12-17"));
        assertNull(DateFormatUtils.getDateFromNetJsonString(null));
        // MProduct keeps its dates as epoch seconds; text it can't read stays as it was
        assertEquals("1418745600", DateFormatUtils.ConverLongToDate("/Date(1418745600000+0800)/"));
        // Plain millisecond text is divided down to seconds as well: 1420070400000 ms gives
        // "1420070400".
        assertEquals("1420070400", DateFormatUtils.ConverLongToDate("1420070400000"));
        assertEquals("null", DateFormatUtils.ConverLongToDate("null"));
        assertEquals("--", DateFormatUtils.ConverLongToDate("--"));
    }

    @Test
    public void shownDatesFollowTheLocalDay() throws Exception {
        // Asia/Shanghai is UTC+8, so 1418790000000 (04:20 UTC on 2014-12-17) shows as 12:20 local
        // time on the same day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Date noon = DateFormatUtils.GetDateFromJsonString("/Date(1418790000000+0800)/");
        assertEquals("2014-12-17", DateFormatUtils.ConverLongToDateString(noon.getTime()));
        assertEquals("2014-12-17", DateFormatUtils.ConverToString(noon));
        assertEquals("2014-12-17 12:20:00", DateFormatUtils.getFormatString("yyyy-MM-dd HH:mm:ss", noon));
        assertEquals(noon, DateFormatUtils.ConverToDate("2014-12-17 12:20:00"));
        // GetTheDay drops the time of day in the local zone. 12:20 on 2014-12-17 in Shanghai
        // becomes local midnight, 1418745600000, which is 16:00 UTC on the day before.
        assertEquals(1418745600000L, DateFormatUtils.GetTheDay(noon).getTime());
        // The result is the first date minus the second, in units of the last argument: 15
        // December minus 17 December is -2 days.
        assertEquals(-2, DateFormatUtils.getInterval("2014-12-15", "2014-12-17", "yyyy-MM-dd", 86400000));
        // Text that does not match the pattern gives null rather than throwing.
        assertNull(DateFormatUtils.ConverToDate("yyyy-MM-dd", "17/12/2014"));
        assertNull(DateFormatUtils.ConverToString(null));
    }
}
