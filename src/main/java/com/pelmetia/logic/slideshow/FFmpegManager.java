/*
 * Runs FFmpeg commands one at a time on a single TaskManager worker, which initFFmpeg sets up
 * together with the FFmpeg instance; calls made before it fail on the null fields. Each command
 * becomes a task that starts FFmpeg and then blocks the worker on a local semaphore until FFmpeg
 * reports success or failure. Commands therefore finish in submission order. The async entry
 * points only queue the task. The sync ones also wait on a second semaphore, which the same
 * callbacks release after the handler has run.
 */
package com.pelmetia.logic.slideshow;

import android.content.Context;
import android.util.Log;

import com.evdavio.shengine.gen.CompletionHandlerError;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;

import java.util.concurrent.Semaphore;

import nl.bravobit.ffmpeg.FFcommandExecuteResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

public class FFmpegManager {
    private final static String TAG = "FFmpegManager";

    private final static String ffmpegName = "FFmpeg ";
    private static TaskManager taskManager = null;

    private static FFmpeg _ffmpeg;

    public static void initFFmpeg(Context context) {
        // TODO: Release this instance at some point
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        // An unsupported device fails here with a RuntimeException before either field is set.
        if (!ffmpeg.isSupported()) {
            throw new RuntimeException("Failed to initialize FFmpeg");
        }
        _ffmpeg = ffmpeg;

        taskManager = new TaskManager("FFmpeg");
    }


    /**
     * Splits on single spaces, so an argument that contains a space, such as a path, must go
     * through the array form.
     */
    public static void executeCommandSync(final String command, final String name, final CompletionHandlerError completionHandler) {
        executeCommandSync(command.split(" "), name, completionHandler);
    }

    static void executeCommandSync(final String[] command, final String name, final CompletionHandlerError completionHandler) {
        // Released only in onSuccess or onFailure, after the handler has been called, so the
        // handler's effects are in place when this method returns. Calling this from a task
        // already on the FFmpeg queue would wait for a task that can never start.
        final Semaphore semaphore = new Semaphore(0);

        taskManager.executeAsync(new Runnable() {
            @Override
            public void run() {
                executeCommandInternal(command, name, semaphore, completionHandler);
            }
        });

        try {
            semaphore.acquire();
        } catch (InterruptedException e1) {
            UtilsAndroid.throwException(e1.getMessage());
        }
    }

    public static void executeCommandAsync(final String command, final String name, final CompletionHandlerError completionHandler) {
        executeCommandAsync(command.split(" "), name, completionHandler);
    }

    static void executeCommandAsync(final String[] command, final String name, final CompletionHandlerError completionHandler) {
        taskManager.executeAsync(new Runnable() {
            @Override
            public void run() {
                // A null sync semaphore tells the callbacks that no caller is waiting.
                executeCommandInternal(command, name, null, completionHandler);
            }
        });
    }

    private static void executeCommandInternal(final String command, final String name, final Semaphore semaphoreSync, final CompletionHandlerError completionHandler) {
        executeCommandInternal(command.split(" "), name, semaphoreSync, completionHandler);
    }

    private static void executeCommandInternal(final String[] command, final String name, final Semaphore semaphoreSync, final CompletionHandlerError completionHandler) {
        try {
            // Holds the worker thread until FFmpeg reports an outcome. Without it, the next queued
            // command could start while this one is still running.
            final Semaphore semaphore = new Semaphore(0);

            _ffmpeg.execute(command, new FFcommandExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.d(TAG, ffmpegName + name + " success : " + message);
                    completionHandler.onFinish();
                    semaphore.release();
                    if (semaphoreSync != null) {
                        semaphoreSync.release();
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.d(TAG, ffmpegName + name + " progress : " + message);
                }

                @Override
                public void onFailure(String message) {
                    completionHandler.onError(message);
                    semaphore.release();
                    if (semaphoreSync != null) {
                        semaphoreSync.release();
                    }
                }

                @Override
                public void onStart() {
                    Log.d(TAG, ffmpegName + name + " started");
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, ffmpegName + name + " finished");
                }
            });
            semaphore.acquire();
        } catch (FFmpegCommandAlreadyRunningException e) {
            UtilsAndroid.throwException(e.getMessage());
        } catch (InterruptedException e) {
            UtilsAndroid.throwException(e.getMessage());
        }
    }
}
