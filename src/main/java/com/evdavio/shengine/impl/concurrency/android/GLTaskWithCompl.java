package com.evdavio.shengine.impl.concurrency.android;

import com.evdavio.shengine.gen.CompletionHandler;
import com.evdavio.shengine.gen.GLTask;

import javax.annotation.CheckForNull;

/**
 * Runs a task, then calls its completion handler. Both may be null.
 */
public class GLTaskWithCompl extends GLTask {

	private GLTask task;

	private CompletionHandler compl;

	public GLTaskWithCompl(@CheckForNull GLTask task, @CheckForNull CompletionHandler compl) {
		this.task = task;
		this.compl = compl;
	}

	@Override
	public void execute() {
		if (task != null) {
			task.execute();
		}
		if (compl != null) {
			compl.onFinish();
		}
	}

	/**
	 * Calls only the completion handler, for a task dropped before it ran.
	 */
	public void finishWithoutTask() {
		if (compl != null) {
			compl.onFinish();
		}
	}
}
