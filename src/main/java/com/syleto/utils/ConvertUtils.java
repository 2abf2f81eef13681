/*
 * Number rounding, fixed-width integer formatting and parsing that falls back to a default.
 */
package com.syleto.utils;

import java.text.NumberFormat;

public abstract class ConvertUtils {

    private ConvertUtils(){}

    /**
     * Scales, rounds half up to a long and scales back: roundValue(2.345, 1) is round(23.45) / 10
     * = 2.3. Adding 0.0 turns a -0.0 result into 0.0.
     */
    public static double roundValue(double p_Value, int p_DecimalPlaces) {
        return Math.round(p_Value * Math.pow(10, p_DecimalPlaces)) / Math.pow(10, p_DecimalPlaces) + 0.0d;
    }

    /**
     * Uses the default locale's grouping, so separators appear; equal minimum and maximum digits
     * pad with zeros and drop high digits. 42 with 5 digits gives "00,042" in an English locale,
     * and 123456 with 3 gives "456".
     */
    public static String formatInteger(int p_Value, int p_Digits) {
        NumberFormat l_Formatter = NumberFormat.getIntegerInstance();
        l_Formatter.setMinimumIntegerDigits(p_Digits);
        l_Formatter.setMaximumIntegerDigits(p_Digits);

        return l_Formatter.format(p_Value);
    }

    /**
     * Blanks leading zeros and commas up to the first other character, so "00,042" becomes "
     * 42" and a zero value becomes all spaces.
     */
    public static String formatInteger2(int p_Value, int p_Digits) {
        char[] l_ValueChars = formatInteger(p_Value, p_Digits).toCharArray();

        int l_Idx = 0;
        while (l_Idx < l_ValueChars.length) {
            if (l_ValueChars[l_Idx] == '0' || l_ValueChars[l_Idx] == ',') {
                l_ValueChars[l_Idx] = ' ';
                l_Idx++;
            } else {
                break;
            }
        }
        return String.valueOf(l_ValueChars);
    }

    /**
     * Any failure, null input included, returns p_Default; the float and long variants below
     * behave the same way.
     */
    public static int parseInt(String p_Value, int p_Default) {
        try {
            return Integer.parseInt(p_Value);
        } catch (Exception p_Exception) {
            return p_Default;
        }
    }

    public static long parseLong(String p_Value, long p_Default) {
        try {
            return Long.parseLong(p_Value);
        } catch (Exception p_Exception) {
            return p_Default;
        }
    }

    public static float parseFloat(String p_Value, float p_Default) {
        try {
            return Float.parseFloat(p_Value);
        } catch (Exception p_Exception) {
            return p_Default;
        }
    }
}
