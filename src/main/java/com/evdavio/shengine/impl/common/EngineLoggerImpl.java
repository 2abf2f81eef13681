/*
 * Formats engine log messages and forwards them to a java.util.logging Logger. dbg and info pass
 * only messages whose tag is in the allowed set, and log both at INFO level prefixed with the
 * tag's printed name. warn and err are never filtered. While stackInfos is true, each message is
 * also prefixed with the simple class name and method name of the caller.
 */
package com.evdavio.shengine.impl.common;

import com.evdavio.shengine.gen.EngineLogger;
import com.evdavio.shengine.gen.EngineLoggerTag;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Engine Logger implementation for the Android OS
 */
public class EngineLoggerImpl extends EngineLogger {

    private EnumSet<EngineLoggerTag> allowedTags;

    private Logger logger;

    /**
     * if true the log will show the function and the file to trace the working of the
     * application (in a very inprecise manner)
     */
    private static boolean stackInfos = true;

    public EngineLoggerImpl(final Logger logger){
        this.logger = logger;
        // Messages tagged DEFAULT, MEDIALOADING or FRAME are dropped by dbg and info.
        this.allowedTags = EnumSet.of(EngineLoggerTag.PRIORITY, EngineLoggerTag.FLOW, EngineLoggerTag.TMP);
    }

    @Override
    public void dbg(@Nonnull String message, @Nonnull EngineLoggerTag tag) {
        if (allowedTags.contains(tag)) {
            String mess = tagToString(tag) + " : " + message;
            if (stackInfos)
                mess = getStackInfos() + " " + mess;
            logger.log(Level.INFO, mess);

        }
    }

    @Override
    public void info(@Nonnull String message, @Nonnull EngineLoggerTag tag) {
        if (allowedTags.contains(tag)) {
            String mess = tagToString(tag) + " : " + message;
            if (stackInfos)
                mess = getStackInfos() + " " + mess;
            logger.log(Level.INFO, mess);

        }
    }

    @Override
    public void err(@Nonnull String message) {
        if (stackInfos)
            message = getStackInfos() + " " + message;
        logger.log(Level.SEVERE, message);
    }

    @Override
    public void warn(@Nonnull String message) {
        if (stackInfos)
            message = getStackInfos() + " " + message;
        logger.log(Level.WARNING, message);
    }

    private static String tagToString(EngineLoggerTag tag) {
        String printedTag;
        switch (tag) {
            case DEFAULT:
                printedTag = "DEFAULT";
                break;
            case FLOW:
                printedTag = "FLOW";
                break;
            case PRIORITY:
                // PRIORITY is printed as IMPORTANT.
                printedTag = "IMPORTANT";
                break;
            case MEDIALOADING:
                printedTag = "MEDIALOADING";
                break;
            case FRAME:
                printedTag = "FRAME";
                break;
            case TMP:
                printedTag = "TMP";
                break;
            // Any other tag value prints as defaultLog.
            default:
                printedTag = "defaultLog";
        }
        return printedTag;
    }

    private static String getStackInfos() {
        // Frame 4 is read as the caller of the logging method. getStackInfos must therefore be
        // called directly from dbg, info, warn or err, because any extra call level would shift
        // which frame gets named.
        final StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        final String callingMethod = element.getMethodName();
        String message = "";

        // A frame whose method name contains native_ gives an empty prefix, which leaves a leading
        // space in the message.
        if (!callingMethod.contains("native_")) {
            String file = element.getClassName();
            // Keeps only the simple class name: class a.b.Foo with method bar gives Foo.bar.
            file = file.substring(file.lastIndexOf('.') + 1);
            message = file + "." + callingMethod;
        }
        return message;
    }
}
