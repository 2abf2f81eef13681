/*
 * Lists the two audio modes, MANUAL and AUTO, with no behavior attached.
 */
package com.evdavio.shengine.gen;

public enum AudioMode {
    MANUAL,
    AUTO
    ;
}
