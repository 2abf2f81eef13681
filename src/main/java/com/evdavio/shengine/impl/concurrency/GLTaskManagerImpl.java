package com.evdavio.shengine.impl.concurrency;

import android.content.Context;
import android.opengl.EGLContext;
import android.view.Surface;

import com.evdavio.shengine.gen.CompletionHandler;
import com.evdavio.shengine.gen.GLTask;
import com.evdavio.shengine.gen.GLTaskManager;
import com.evdavio.shengine.gen.Utils;
import com.evdavio.shengine.impl.common.android.UtilsAndroid;
import com.evdavio.shengine.impl.concurrency.android.EGLCore;
import com.evdavio.shengine.impl.concurrency.android.GLTaskList;
import com.evdavio.shengine.impl.concurrency.android.GLTaskRunnable;
import com.evdavio.shengine.impl.concurrency.android.GLTaskWithCompl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Semaphore;

import javax.annotation.CheckForNull;

/**
 * Runs GLTasks against an EGLCore. Under the "DEFAULT" name no thread is started and tasks run on
 * the main thread. Any other name gets a dedicated execution thread.
 */
public class GLTaskManagerImpl extends GLTaskManager{

	private static String DEFAULT_NAME = "DEFAULT";
	
	private static String TAG = "GLTaskManagerImpl";
	
	private String name;
	
	private Context context;
	
	private Thread executionThread;
	
	private EGLCore eglCore;
	
	private final Object lock = new Object();
	
	private Queue<GLTask> executionQueue = new LinkedList<GLTask>();
	
	private boolean stop;
	
	private Utils utils;
	
	public GLTaskManagerImpl(Utils utils, Context context) {
		this.name = DEFAULT_NAME;
		this.context = context;
		this.utils = utils;
		
		this.eglCore = new EGLCore();
		
		// The default manager makes its context current on the constructing thread and renames
		// that thread.
		makeContextCurrent();
	}
	
	public GLTaskManagerImpl(String name, Utils utils, Context context, EGLContext sharedContext) {
		this.name = name;
		this.utils = utils;
		this.context = context;

		this.eglCore = new EGLCore(sharedContext, false);
		
		startListening();
	}

	public GLTaskManagerImpl(String name, Utils utils, Context context, EGLContext sharedContext, Surface surface, boolean recordable) {
		this.name = name;
		this.utils = utils;
		this.context = context;

		this.eglCore = new EGLCore(sharedContext, surface, recordable);
		
		startListening();
	}
	
	/**
	 * Execute the given task on this manager and block until it is done or dropped
	 * (does not block for the default context).
	 * */
	@Override
	public void executeSync(@CheckForNull GLTask task) {
		// Permits start at 0, so acquire blocks until onFinish releases. For the default context
		// neither side is used, so a task posted to the main thread may still be pending on
		// return.
		final Semaphore semaphore = new Semaphore(0);
		executeAsyncWithCompl(task, new CompletionHandler() {
			
			@Override
			public void onFinish() {
				if(!isDefaultContext()){
					semaphore.release();
				}
			}
		});

		try {
			if (!isDefaultContext()) {
				semaphore.acquire();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Execute the given task on this manager
	 * */
	@Override
	public void executeAsync(@CheckForNull GLTask task) {
		executeAsyncWithCompl(task, null);
	}

	/**
	 * Execute the given task on this manager
	 * Complete the given listener when done
	 * */
	@Override
	public void executeAsyncWithCompl(@CheckForNull GLTask task, @CheckForNull CompletionHandler compl) {
		// After releaseManager, tasks are dropped; their completion handler is still called, so
		// executeSync returns.
		if(stop){
			if (compl != null) {
				compl.onFinish();
			}
			return;
		}else{
			final GLTaskWithCompl gltask = new GLTaskWithCompl(task, compl);

			executeGLTask(gltask);
		}
	}
	
	@Override
	public void executeDisplayTask(@CheckForNull GLTask task) {
		if(stop){
			return;
		}else{
			final List<GLTask> tasks = new ArrayList<GLTask>();
			// The task and the swap go in one list, so no other queued task can run between
			// drawing and swapBuffers.
			tasks.add(task);
			tasks.add(getSwapBuffersTask());
			
			executeGLTask(new GLTaskList(tasks));
		}
	}

	private void executeGLTask(GLTask task){
		if (!isDefaultContext()) {
			// Calls made from the execution thread run inline. Queuing them would leave
			// executeSync waiting on the very thread that must run the task.
			if (Thread.currentThread().getId() == executionThread.getId()) {
				task.execute();
			} else {
				synchronized (lock) {
					executionQueue.add(task);
					lock.notifyAll();
				}
			}
		}else{
			//here is just a wrapper for default OpenGL context, executing on main thread
			if (utils.isMainThread()) {
				task.execute();
			} else {
				UtilsAndroid.executeOnMainThread(context, new GLTaskRunnable(task));
			}
		}
	}
	
	@Override
	public void releaseManager(){
		List<GLTask> dropped;
		synchronized (lock) {
			stop = true;
			dropped = new ArrayList<GLTask>(executionQueue);
			executionQueue.clear();
			// Wake the listener thread if it waits on an empty queue
			lock.notify();
		}
		finishDropped(dropped);
		// The EGL resources are released only once the task running on the execution thread ends.
		if (!isDefaultContext() && Thread.currentThread() != executionThread) {
			try {
				executionThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		eglCore.release();
	}

	@Override
	public void emptyQueue(){
		List<GLTask> dropped;
		synchronized ( lock ) {
			dropped = new ArrayList<GLTask>(executionQueue);
			executionQueue.clear();
		}
		finishDropped(dropped);
	}
	
	@Override
	public void keepCurrentAndLatestTask(){
		List<GLTask> dropped = new ArrayList<GLTask>();
		synchronized (lock) {
			// Only the newest queued task is kept; the one already polled keeps running. For
			// example, with 5 queued, the 4 oldest are removed.
			if(executionQueue.size()>1){
				int toRemove = executionQueue.size() - 1;
				for(int i = 0; i < toRemove; i++){
					dropped.add(executionQueue.poll());
				}
			}
		}
		finishDropped(dropped);
	}

	/**
	 * Calls the completion handlers of tasks removed without running, outside the lock, so a
	 * thread waiting in executeSync on one of them returns.
	 */
	private void finishDropped(List<GLTask> dropped){
		for (GLTask task : dropped) {
			if (task instanceof GLTaskWithCompl) {
				((GLTaskWithCompl) task).finishWithoutTask();
			}
		}
	}
	
	public EGLContext getEGLContext(){
		return eglCore.getContext();
	}
	
	private boolean isDefaultContext(){
		return name.equals(DEFAULT_NAME);
	}
	
	private void startListening() {
		executionThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The context must be made current on the thread that runs the tasks.
				makeContextCurrent();
				listenTasks();
			}
		});
		executionThread.start();
	}
	
	private void makeContextCurrent(){
		eglCore.makeCurrent();
		Thread.currentThread().setName(name);
		UtilsAndroid.logThreadID(name);
	}

	private void listenTasks() {
		while (!stop) {
			try {
				GLTask task = null;

				synchronized ( lock ) {
					if (executionQueue.isEmpty()) {
						// After waking, emptiness and stop are checked again, because
						// releaseManager notifies while the queue may be empty.
						lock.wait();
					}

					if(!executionQueue.isEmpty() && !stop){
						task = executionQueue.poll();
					}
				}

				if (task != null) {
					// The task runs outside the lock so other threads can keep enqueuing
					// meanwhile.
					task.execute();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private GLTask getSwapBuffersTask(){
		return new GLTask() {

			@Override
			public void execute() {
				eglCore.swapBuffers();
			}
		};
	}
}
