/*
 * Routes log output. d, e, w and threadAndStack write to logcat only when the compile-time
 * constant debugMode is true; with it false they return at once. ec ignores that flag and reports
 * errors to Crashlytics whenever Fabric has been initialised.
 */
package utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public final class Logger
{

    private final static boolean debugMode = false;

    private Logger()
    {
    }

    public static void threadAndStack(String tag)
    {
        if (!debugMode)
        {
            return;
        }
        // Logs each frame of the current thread's stack, each line prefixed with the thread name.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement ste : stackTrace)
        {
            d(tag,
                    Thread.currentThread().getName() + ste
                            .toString());
        }
    }

    public static void d(String tag,
                         String line)
    {
        if (!debugMode)
        {
            return;
        }
        Log.d(tag,
                line);
    }

    public static void e(String tag,
                         String line,
                         Exception throwable)
    {
        if (!debugMode)
        {
            return;
        }
        if (throwable != null)
        {
            Log.e(tag,
                    line,
                    throwable);
        }
        else
        {
            Log.e(tag,
                    line);
        }
    }

    /**
     * Given an exception, only the exception is sent to Crashlytics and line is dropped. Without
     * one, line is logged at ERROR level under tag.
     */
    public static void ec(String tag,
                          String line,
                          Exception throwable)
    {
        if (Fabric.isInitialized())
        {
            if (throwable != null)
            {
                Crashlytics.logException(throwable);
            }
            else
            {
                Crashlytics.log(Log.ERROR,
                        tag,
                        line);
            }
        }
    }

    public static void w(String tag,
                         String line)
    {
        if (!debugMode)
        {
            return;
        }

        Log.w(tag,
                line);
    }
}
