/*
 * Stand-in for SnappyDB's exception (the served AAR's leveldb library has no JVM build).
 */
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
