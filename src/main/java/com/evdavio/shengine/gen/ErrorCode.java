/*
 * Enumerates two error kinds, NOTENOUGHPICTURESFOUND and ALREADYINITIALIZED, with ordinals 0 and
 * 1.
 */
package com.evdavio.shengine.gen;

public enum ErrorCode {
    NOTENOUGHPICTURESFOUND,
    ALREADYINITIALIZED;
}
