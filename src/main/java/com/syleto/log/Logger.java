/*
 * Logging stub in which e prints only the first exception's stack trace, while d and w discard
 * their input.
 */
package com.syleto.log;

@Deprecated
public final class Logger {

    private Logger(){}

    public static void e(String tag, String message, Exception... p_Exceptions) {
        if (p_Exceptions != null && p_Exceptions.length > 0) {
            p_Exceptions[0].printStackTrace();
        }
    }

    public static void d(String tag, String message) {
        
    }

    public static void w(String tag, String message) {

    }
}
