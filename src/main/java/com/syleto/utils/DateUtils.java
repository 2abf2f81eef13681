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

    private static Map<String, SimpleDateFormat> FORMATTERS = new HashMap<>();

    public static final String DB_TIMESTAMP_FORMAT1 = "yyyyMMdd HHmm ssSSSS";

    public static final String DB_TIMESTAMP_FORMAT2 = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT1 = "dd/MM/yyyy";

    public static final String DB_DATE_FORMAT1 = "yyyyMMdd";

    public static final String DB_DATE_FORMAT2 = "yyyy-MM-dd";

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

    public static String getFormattedDate(Date p_Date, String p_Pattern) {
        if (p_Date == null) {
            return "";
        }

        SimpleDateFormat l_Formatter = getFormatter(p_Pattern);
        return l_Formatter.format(p_Date);
    }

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

    public static Date addUnits(Date p_Date, int m_AddYear, int m_AddMonth, int m_AddDay, int m_AddHour, int m_AddMinutes, int m_AddSeconds, int m_AddMills) {
        Calendar l_Calendar = Calendar.getInstance();
        l_Calendar.setTimeInMillis(p_Date.getTime());

        l_Calendar.add(Calendar.YEAR, m_AddYear);
        l_Calendar.add(Calendar.MONTH, m_AddMonth);
        l_Calendar.add(Calendar.DAY_OF_YEAR, m_AddDay);
        l_Calendar.add(Calendar.HOUR, m_AddHour);
        l_Calendar.add(Calendar.MINUTE, m_AddMinutes);
        l_Calendar.add(Calendar.SECOND, m_AddSeconds);
        l_Calendar.add(Calendar.MILLISECOND, m_AddMills);

        return l_Calendar.getTime();
    }

    public static Date clearUnits(Date p_Date, boolean m_ClearHour, boolean m_ClearMinutes, boolean m_ClearSeconds, boolean m_ClearMills) {
        Calendar l_Calendar = Calendar.getInstance();
        l_Calendar.setTimeInMillis(p_Date.getTime());

        if (m_ClearHour) {
            l_Calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (m_ClearMinutes) {
            l_Calendar.set(Calendar.MINUTE, 0);
        }
        if (m_ClearSeconds) {
            l_Calendar.set(Calendar.SECOND, 0);
        }
        if (m_ClearMills) {
            l_Calendar.set(Calendar.MILLISECOND, 0);
        }
        return l_Calendar.getTime();
    }

    public static Date getSpecific(int m_Year, int m_Month, int m_Day, int m_Hour, int m_Minutes, int m_Seconds, int m_Mills) {
        Calendar l_Calendar = Calendar.getInstance();
        l_Calendar.set(Calendar.YEAR, m_Year);
        l_Calendar.set(Calendar.MONTH, m_Month);
        l_Calendar.set(Calendar.DAY_OF_MONTH, m_Day);
        l_Calendar.set(Calendar.HOUR_OF_DAY, m_Hour);
        l_Calendar.set(Calendar.MINUTE, m_Minutes);
        l_Calendar.set(Calendar.SECOND, m_Seconds);
        l_Calendar.set(Calendar.MILLISECOND, m_Mills);

        return l_Calendar.getTime();
    }

}
