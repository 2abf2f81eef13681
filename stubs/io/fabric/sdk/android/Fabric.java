/*
 * Stand-in for Fabric (the crash-report service's SDK, not served): reports itself initialised so
 * that Logger.ec hands errors to the Crashlytics stand-in, which writes them to the Android log.
 */
package io.fabric.sdk.android;

public class Fabric {

    public static boolean isInitialized() {
        return true;
    }
}
