/*
 * Supplies Android-backed engine utilities built on one Context: a main-thread check, shader
 * source loading, posting tasks to the main thread, and a lazily created MediaUtils. The context
 * is checked for null in the constructor, so every later method can use it.
 */
package com.evdavio.shengine.impl.common;

import android.content.Context;
import android.os.Looper;

import com.evdavio.shengine.gen.GLTaskManager;
import com.evdavio.shengine.gen.MediaUtils;
import com.evdavio.shengine.gen.Task;
import com.evdavio.shengine.gen.Utils;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;
import com.evdavio.shengine.impl.concurrency.android.GLTaskRunnable;
import com.evdavio.shengine.impl.visuals.core.MediaUtilsImpl;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Android implementation : uses Android Context
 */
public class UtilsImpl extends Utils{

    private MediaUtils imageUtils;
    private Context context;

    public UtilsImpl(Context context) {
        if (context == null) {
            throw new RuntimeException("Context cannot be null");
        }
        this.context = context;
    }

    @Override
    public boolean isMainThread() {
        // myLooper returns null on a thread without a looper, so such a thread counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Return the content of a shader file stored as a raw resource
     *
     * @param fileName name of the shader file.
     */
    @Override
    public @Nonnull String getContentOfShaderFile(@Nonnull String fileName) {
        return UtilsAndroid.getStringContentOfRawResource(context, fileName);

    }

    @Override
    public void presentRenderBuffer(@CheckForNull GLTaskManager taskManager) {
    }

    @Override
    public void obtainRenderbufferStorage(@CheckForNull GLTaskManager taskManager) {
    }

    @Override
    public void executeOnMainThread(@CheckForNull Task task) {
        // The task is wrapped in a GLTaskRunnable so that it can be posted as a Runnable.
        UtilsAndroid.executeOnMainThread(context, new GLTaskRunnable(task));
    }

    @Override
    public MediaUtils getMediaUtils() {
        // Created on the first call and reused by every later call.
        if (imageUtils == null) {
            imageUtils = new MediaUtilsImpl(context);
        }
        return imageUtils;
    }

}
