/*
 * Runs queued Runnables one after another on a single worker thread that the constructor starts.
 * Callers add tasks to a FIFO queue under a shared lock and wake the worker. The worker sleeps
 * while the queue is empty, then takes one task and runs it outside the lock. executeSync wraps
 * the task so its completion releases a semaphore the caller waits on, and release stops the loop
 * after the current task.
 */
package com.pelmetia.logic.slideshow;

import android.util.Log;

import com.evdavio.shengine.gen.CompletionHandler;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;

public class TaskManager {

    private final static String TAG = "TaskManager";

    private final Object lock = new Object();
    private Queue<Runnable> executionQueue;
    private String name;
    private boolean stop = false;


    public TaskManager(String name) {
        this.name = name;
        this.executionQueue = new LinkedList<Runnable>();

        startListening();
    }

    public void executeSync(Runnable runnable) {
        final Semaphore semaphore = new Semaphore(0);

        RunnableWithCompl task = new RunnableWithCompl(runnable,  new CompletionHandler() {
            @Override
            public void onFinish() {
                Log.d(TAG, name + " async task finished");
                semaphore.release();
            }
        });

        executeRunnable(task);

        // wait for the task to finish
        try {
            // Blocks until the wrapped task's handler runs. A call made from the worker thread
            // itself would never return, because that thread is the one that must run the task.
            semaphore.acquire();
        } catch (InterruptedException e1) {
            UtilsAndroid.throwException(e1.getMessage());
        }
    }

    public void executeAsync(Runnable runnable) {
        RunnableWithCompl task = new RunnableWithCompl(runnable,  new CompletionHandler() {
            @Override
            public void onFinish() {
                Log.d(TAG, "Async task finished");
            }
        });
        executeRunnable(task);
    }

    private void executeRunnable(Runnable runnable) {
        synchronized (lock) {
            executionQueue.add(runnable);
            lock.notifyAll();
        }
    }

    public void release() {
        synchronized (lock) {
            stop = true;
            lock.notify();
        }
    }

    private void startListening() {
        Thread read = new Thread(new Runnable() {
            @Override
            public void run() {
                listenTasks();
            }
        });
        read.start();
    }

    private void listenTasks() {
        while (!stop) {
            try {
                Runnable task;
                synchronized (lock) {
                    if (executionQueue.isEmpty() && !stop) {
                        lock.wait();
                    }
                    // Can be null when release wakes the worker with nothing queued, hence the
                    // check below.
                    task = executionQueue.poll();
                }
                if (task != null) {
                    // Runs outside the lock so callers can keep queuing while a task is in
                    // progress.
                    task.run();
                }
            } catch (InterruptedException e) {
                UtilsAndroid.throwException(e.getMessage());
            }
        }
    }

}
