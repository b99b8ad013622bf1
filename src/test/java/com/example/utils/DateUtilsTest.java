/*
 * Checks DateUtils.formatData with the default time zone set to one fixed zone before each test
 * and restored after it, so the expected text does not depend on the machine running the tests.
 */
package com.example.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateUtilsTest {
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void formatsServerSecondsAndLeavesZeroBlank() {
        // The value is given in seconds, and a zero value gives an empty string instead of a
        // formatted time.
        assertEquals("2016-12-01 08:30", DateUtils.formatData("yyyy-MM-dd HH:mm", 1480552200L));
        assertEquals("", DateUtils.formatData("yyyy-MM-dd", 0));
    }
}
