/*
 * Static conversions between server time strings, epoch milliseconds and the text shown in
 * countdowns and date pickers. Every method builds a fresh SimpleDateFormat with the China locale,
 * so no formatter is shared between threads, and all of them use the device's default time zone.
 */
package com.elvarix.mdcar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the server sends them ("yyyy-MM-dd HH:mm:ss", e.g. current_time and auction_endtime)
 * and the dates the pickers work with.
 */
public class TimeUtils {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Milliseconds since 1970 of a "yyyy-MM-dd HH:mm:ss" time; 0 when it is empty or not such a time.
     */
    public static long getTime(String time) {
        if (time == null) {
            return 0;
        }
        try {
            // parse() reads from the start and ignores trailing text, so a time followed by extra
            // characters such as ".0" still parses; trim lets surrounding spaces through.
            return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The opposite of getTime: milliseconds to "yyyy-MM-dd HH:mm:ss", so the adapters can move
     * current_time on by a second and read it back.
     */
    public static String getDateToString4(long millis) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A remaining time split into two-digit hours, minutes and seconds for the countdown:
     * 3723000 ms gives ["01", "02", "03"]. Hours are not cut at 24 (30 hours give "30").
     */
    public static ArrayList<String> parseTime(long millis) {
        // Integer division drops partial seconds: 1999 ms counts as 1 second.
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        // A negative input gives negative fields: -1500 ms yields "00", "00", "-1".
        long seconds = totalSeconds % 60;
        ArrayList<String> list = new ArrayList<>();
        list.add(String.format(Locale.CHINA, "%02d", hours));
        list.add(String.format(Locale.CHINA, "%02d", minutes));
        list.add(String.format(Locale.CHINA, "%02d", seconds));
        return list;
    }

    /**
     * Now as "yyyy-MM-dd HH:mm", where the delivery date picker starts.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * One year from now as "yyyy-MM-dd HH:mm", where the delivery date picker ends.
     */
    public static String getYearData() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add keeps the day valid, so adding a year to a leap day lands on the last day
        // of February.
        calendar.add(Calendar.YEAR, 1);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * This month as "yyyy-MM", the last month the registration date picker offers.
     */
    public static String getCurrentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
    }
}
