/*
 * Two categories of error: HTTP failures, and all others.
 */
package com.ixrora.djinnihttp;

public enum KnownErrorType {
    HTTPERROR,
    OTHER
}
