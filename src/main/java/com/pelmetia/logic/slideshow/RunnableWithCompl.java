/*
 * Wraps a task so that a completion handler, when one is given, runs right after it on the same
 * thread. If the task throws, the handler is skipped.
 */
package com.pelmetia.logic.slideshow;

import com.evdavio.shengine.gen.CompletionHandler;

public class RunnableWithCompl implements Runnable {

    private Runnable runnable;

    private CompletionHandler completionHandler;

    public RunnableWithCompl(Runnable runnable, CompletionHandler completionHandler) {
        this.runnable = runnable;
        this.completionHandler = completionHandler;
    }

    @Override
    public void run() {
        runnable.run();
        if (completionHandler != null) {
            completionHandler.onFinish();
        }
    }
}
