/*
 * Runs submitted Runnables on one shared pool of eight threads, created eagerly when the class
 * loads and reached only through the static submit method; tasks beyond eight wait in the pool's
 * queue.
 */
package com.alvivia.edu345.os.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {
	private ExecutorService threadPool;

	private ThreadPoolFactory() {
		threadPool = Executors.newFixedThreadPool(8);
	}

	private static final ThreadPoolFactory instance = new ThreadPoolFactory();

	private static ThreadPoolFactory getInstance() {
		return instance;
	}

	public static void submit(Runnable run) {
		getInstance().execute(run);
	}

	private void execute(Runnable run) {
		threadPool.submit(run);
	}

	public void stopAll() {
		threadPool.shutdownNow();
	}

}
