/*
 * Enumerates three duration limits: SEC_6, SEC_15 and NO_MAX.
 */
package com.evdavio.shengine.gen;

public enum MaxDuration {
    SEC_6,
    SEC_15,
    NO_MAX;
}
