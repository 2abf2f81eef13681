/*
 * Base for bus events whose toString gives the event's simple class name followed by the call
 * stack at the moment toString runs. It keeps only frames outside stack-trace, reflection, event
 * bus, Android and VM framework code and this method, giving output such as
 * 'EventUIImageSelectionChanged |>> [a.B.c] [d.E.f]'.
 */
package com.pelmetia.events;

public abstract class EventBase {
    @Override
    public String toString() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder(getClass().getSimpleName() + " |>>");
        // Starts at index 1, skipping the first frame; the filter below drops other frames by
        // substring match on class.method.
        for (int i = 1; i < stackTraceElements.length; i++) {
            StackTraceElement stackTraceElement = stackTraceElements[i];
            String traceElement = stackTraceElement.getClassName()+"."+stackTraceElement.getMethodName();
            if(traceElement.contains(".getStackTrace") ||
                    traceElement.contains("java.lang.reflect")||
                    traceElement.contains("org.greenrobot.eventbus")||
                    traceElement.contains("com.pelmetia.events.EventBase.toString")||
                    traceElement.contains("android.view")||
                    traceElement.contains("android.os")||
                    traceElement.contains("android.app")||
                    traceElement.contains("com.android.internal") ||
                    traceElement.contains("dalvik.system")) continue;
            builder.append(" [");
            builder.append(traceElement);
            builder.append("]");
        }
        return builder.toString();
    }    
}
