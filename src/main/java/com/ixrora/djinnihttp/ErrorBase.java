/*
 * Holds the info map given at construction and hands back that same map.
 */
package com.ixrora.djinnihttp;

import java.util.HashMap;

import javax.annotation.Nonnull;

public class ErrorBase {
    final HashMap<String, String> mInfos;

    public ErrorBase(@Nonnull HashMap<String, String> infos) {
        mInfos = infos;
    }

    public @Nonnull HashMap<String, String> getInfos() { return mInfos; }
}
