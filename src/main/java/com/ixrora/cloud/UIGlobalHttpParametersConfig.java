/*
 * Hook given a non-null header map to add global headers to.
 */
package com.ixrora.cloud;

import java.util.HashMap;

import javax.annotation.Nonnull;

public abstract class UIGlobalHttpParametersConfig {
    public abstract void addGlobalHeaders(@Nonnull HashMap<String, String> headers);
}
