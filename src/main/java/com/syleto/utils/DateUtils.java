/*
 * Date formatting, parsing and calendar arithmetic, with named pattern constants. Formatters are
 * cached per pattern string in a static map, so every call with the same pattern shares one
 * SimpleDateFormat. The calendar methods work in the default time zone through
 * Calendar.getInstance.
 */
package com.syleto.utils;

import com.syleto.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class DateUtils {

    private static final String TAG = "DateUtils";

    /**
     * Pattern string to formatter, filled on first use and never cleared.
     */
    private static Map<String, SimpleDateFormat> FORMATTERS = new HashMap<>();

    public static final String DB_TIMESTAMP_FORMAT1 = "yyyyMMdd HHmm ssSSSS";

    public static final String DB_TIMESTAMP_FORMAT2 = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT1 = "dd/MM/yyyy";

    public static final String DB_DATE_FORMAT1 = "yyyyMMdd";

    public static final String DB_DATE_FORMAT2 = "yyyy-MM-dd";

    /**
     * hh is the 12-hour clock and the pattern carries no AM/PM marker.
     */
    public static final String LOGGER_TIMESTAMP_FORMAT = "hh mm:ss:SSSS";

    private DateUtils() {
    }

    private static SimpleDateFormat getFormatter(String p_Pattern) {
        if (!FORMATTERS.containsKey(p_Pattern)) {
            SimpleDateFormat l_Formatter = new SimpleDateFormat(p_Pattern);
            FORMATTERS.put(p_Pattern, l_Formatter);
        }

        return FORMATTERS.get(p_Pattern);
    }

    public static String getLoggerTimeStamp() {
        return getFormatter(LOGGER_TIMESTAMP_FORMAT).format(new Date());
    }

    /**
     * A null date gives an empty string rather than an exception.
     */
    public static String getFormattedDate(Date p_Date, String p_Pattern) {
        if (p_Date == null) {
            return "";
        }

        SimpleDateFormat l_Formatter = getFormatter(p_Pattern);
        return l_Formatter.format(p_Date);
    }

    /**
     * Null input and unparseable text both return null; the parse error goes to Logger.e.
     */
    public static Date getDateFromFormattedString(String p_DateString, String p_Pattern) {
        if (p_DateString == null) {
            return null;
        }

        try {
            SimpleDateFormat l_Formatter = getFormatter(p_Pattern);
            return l_Formatter.parse(p_DateString);
        } catch (ParseException e) {
            Logger.e(TAG, "getDateFromFormattedString()", e);
        }

        return null;
    }

    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Fields are added in turn from years down to milliseconds, each add carrying into larger
     * fields. Adding a month to the 31st lands on the last day of a shorter following month rather
     * than overflowing.
     */
    public static Date addUnits(Date p_Date, int p_AddYear, int p_AddMonth, int p_AddDay, int p_AddHour, int p_AddMinutes, int p_AddSeconds, int p_AddMills) {
        Calendar l_Calendar = Calendar.getInstance();
        l_Calendar.setTimeInMillis(p_Date.getTime());

        l_Calendar.add(Calendar.YEAR, p_AddYear);
        l_Calendar.add(Calendar.MONTH, p_AddMonth);
        l_Calendar.add(Calendar.DAY_OF_YEAR, p_AddDay);
        l_Calendar.add(Calendar.HOUR, p_AddHour);
        l_Calendar.add(Calendar.MINUTE, p_AddMinutes);
        l_Calendar.add(Calendar.SECOND, p_AddSeconds);
        l_Calendar.add(Calendar.MILLISECOND, p_AddMills);

        return l_Calendar.getTime();
    }

    /**
     * HOUR_OF_DAY 0 is midnight; the flags act independently, so clearing only the hour keeps
     * minutes and seconds.
     */
    public static Date clearUnits(Date p_Date, boolean p_ClearHour, boolean p_ClearMinutes, boolean p_ClearSeconds, boolean p_ClearMills) {
        Calendar l_Calendar = Calendar.getInstance();
        l_Calendar.setTimeInMillis(p_Date.getTime());

        if (p_ClearHour) {
            l_Calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (p_ClearMinutes) {
            l_Calendar.set(Calendar.MINUTE, 0);
        }
        if (p_ClearSeconds) {
            l_Calendar.set(Calendar.SECOND, 0);
        }
        if (p_ClearMills) {
            l_Calendar.set(Calendar.MILLISECOND, 0);
        }
        return l_Calendar.getTime();
    }

    /**
     * p_Month is zero-based, as Calendar.MONTH expects, so 0 is January. Every time field is set,
     * so only the time zone and era come from the current moment, and out-of-range values roll
     * over: day 32 of month 0 gives the first day of month 1.
     */
    public static Date getSpecific(int p_Year, int p_Month, int p_Day, int p_Hour, int p_Minutes, int p_Seconds, int p_Mills) {
        Calendar l_Calendar = Calendar.getInstance();
        l_Calendar.set(Calendar.YEAR, p_Year);
        l_Calendar.set(Calendar.MONTH, p_Month);
        l_Calendar.set(Calendar.DAY_OF_MONTH, p_Day);
        l_Calendar.set(Calendar.HOUR_OF_DAY, p_Hour);
        l_Calendar.set(Calendar.MINUTE, p_Minutes);
        l_Calendar.set(Calendar.SECOND, p_Seconds);
        l_Calendar.set(Calendar.MILLISECOND, p_Mills);

        return l_Calendar.getTime();
    }

}
