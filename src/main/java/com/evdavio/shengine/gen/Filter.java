/*
 * Enumerates the filter choices from NORMAL, ordinal 0, to END, ordinal 9.
 */
package com.evdavio.shengine.gen;

public enum Filter {
    NORMAL,
    BWINDI,
    CHOBE,
    MASAIMARA,
    HWANGE,
    KRUGER,
    ZANBEZI,
    SERENGETI,
    VOLCANOES,
    END;
}
