/*
 * Enumerates two directions, PREVIOUS with ordinal 0 and NEXT with ordinal 1.
 */
package com.evdavio.shengine.gen;

public enum Navigation {
    PREVIOUS,
    NEXT;
}
