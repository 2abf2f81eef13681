package com.evdavio.shengine.impl.concurrency.android;

import com.evdavio.shengine.gen.GLTask;

import java.util.List;

/**
 * Runs a list of tasks in order, as one task.
 */
public class GLTaskList extends GLTask {

	private List<GLTask> tasks;

	public GLTaskList(List<GLTask> tasks) {
		this.tasks = tasks;
	}

	@Override
	public void execute() {
		for (GLTask task : tasks) {
			if (task != null) {
				task.execute();
			}
		}
	}
}
