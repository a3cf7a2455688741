package com.elvarix.mdcar.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class TimeUtilsTest {

    @Test
    public void auctionCountdownFromServerTimes() {
        long now = TimeUtils.getTime("2024-03-01 22:58:57");
        long end = TimeUtils.getTime("2024-03-03 00:01:00");
        assertEquals(Arrays.asList("25", "02", "03"), TimeUtils.parseTime(end - now));
        assertEquals("2024-03-01 22:58:58", TimeUtils.getDateToString4(now + 1000));
        assertEquals(0, TimeUtils.getTime(""));
        assertEquals(0, TimeUtils.getTime("2024-03-01"));
    }
}
