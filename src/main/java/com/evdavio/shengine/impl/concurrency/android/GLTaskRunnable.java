package com.evdavio.shengine.impl.concurrency.android;

import com.evdavio.shengine.gen.GLTask;
import com.evdavio.shengine.gen.Task;

/**
 * Runnable wrapper of an engine task (GLTask or Task), to post it on an Android Handler.
 */
public class GLTaskRunnable implements Runnable {

	private GLTask glTask;

	private Task task;

	public GLTaskRunnable(GLTask glTask) {
		this.glTask = glTask;
	}

	public GLTaskRunnable(Task task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (glTask != null) {
			glTask.execute();
		}
		if (task != null) {
			task.execute();
		}
	}
}
