/*
 * Enumerates six tags, FLOW through TMP, that dbg and info calls carry.
 */
package com.evdavio.shengine.gen;

public enum EngineLoggerTag {
    FLOW,
    MEDIALOADING,
    PRIORITY,
    FRAME,
    DEFAULT,
    TMP;
}
