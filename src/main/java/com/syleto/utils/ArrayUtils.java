/*
 * Static helpers for splitting and joining delimited strings and for list and map operations that
 * compare elements with equals. tokenateString and createTokenableString act as a pair to pack
 * several values into one string, as RSAUtil does for keys. Empty values do not survive that round
 * trip, since splitting drops empty tokens.
 */
package com.syleto.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class ArrayUtils {

    private ArrayUtils() {}

    /**
     * Each character of p_Tokens is a delimiter; tokens are trimmed and empty ones dropped, so "
     * a,, b " with "," gives ["a", "b"].
     */
    public static String[] tokenateString(final String p_Data, final String p_Tokens) {
        final StringTokenizer st = new StringTokenizer(p_Data, p_Tokens);
        final List<String> valuesList = new ArrayList<>();
        while (st.hasMoreTokens()) {
            final String l_Extracted = st.nextToken().trim();
            if (l_Extracted.length() != 0) {
                valuesList.add(l_Extracted);
            }
        }

        return valuesList.toArray(new String[0]);
    }

    /**
     * Joins with p_Token between values and none at the end: {"1","2","3"} with "," gives "1,2,3";
     * null or empty input gives "", and a null element appends as "null".
     */
    public static String createTokenableString(String[] p_Values, String p_Token) {
        if (p_Values != null && p_Values.length != 0) {
            StringBuilder l_Builder = new StringBuilder();
            for (int l_Idx = 0; l_Idx < p_Values.length; l_Idx++) {
                l_Builder.append(p_Values[l_Idx]);
                if (l_Idx != p_Values.length - 1) {
                    l_Builder.append(p_Token);
                }
            }
            return l_Builder.toString();
        }

        return "";
    }

    /**
     * Keeps p_List1's order and duplicates, making one contains call on p_List2 per element.
     */
    public static <T> List<T> getIntersection(Collection<T> p_List1, Collection<T> p_List2) {
        List<T> l_Intersection = new ArrayList<>();
        for (T l_Elem1 : p_List1) {
            if (p_List2.contains(l_Elem1)) {
                l_Intersection.add(l_Elem1);
            }
        }

        return l_Intersection;
    }

    /**
     * One-sided difference: elements found only in p_List2 are not returned.
     */
    public static <T> List<T> getDelta(Collection<T> p_List1, Collection<T> p_List2) {
        List<T> l_Delta = new ArrayList<>();
        for (T l_Elem1 : p_List1) {
            if (!p_List2.contains(l_Elem1)) {
                l_Delta.add(l_Elem1);
            }
        }

        return l_Delta;
    }

    /**
     * A later element with the same key replaces the earlier one.
     */
    public static <T> Map<String, T> toMap(List<T> p_List, KeyExtractor<T> p_KeyExtractor) {
        Map<String, T> l_Map = new HashMap<>();
        for (T l_Element : p_List) {
            l_Map.put(p_KeyExtractor.getKey(l_Element), l_Element);
        }
        return l_Map;
    }

    public static <T> List<T> toList(Map<String, T> p_Map) {
        List<T> l_List = new ArrayList<>();
        for (String l_Key : p_Map.keySet()) {
            l_List.add(p_Map.get(l_Key));
        }
        return l_List;
    }

    /**
     * Changes p_Values in place, keeping the values whose contains(p_Pattern) equals p_Inclusion,
     * and returns true when any value was removed. Example: [ab, cd] with pattern a and inclusion
     * true leaves [ab] and returns true.
     */
    public static boolean filter4Pattern(List<String> p_Values, String p_Pattern, boolean p_Inclusion) {
        List<String> l_Filtered = new ArrayList<>();
        for (String l_Value : p_Values) {
            if (l_Value.contains(p_Pattern) == p_Inclusion) {
                l_Filtered.add(l_Value);
            }
        }

        int l_FullSize = p_Values.size();
        int l_FilteredSize = l_Filtered.size();
        p_Values.clear();
        p_Values.addAll(l_Filtered);

        return l_FilteredSize != l_FullSize;
    }

    public static interface KeyExtractor<T> {
        public String getKey(T p_Value);
    }
}
