/*
 * Runs command tasks one at a time, in posting order, on one daemon worker thread, and routes
 * their commands through a Pipeline of effects. setPipelineConfigurator builds and fills a new
 * pipeline before assigning it, so a post never sees a half-filled one.
 */
package com.dalvolix.core;

import com.dalvolix.bridge.Bridge;
import com.dalvolix.dispatch.CommandQueue;
import com.dalvolix.dispatch.CommandTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs posted tasks in order on its own thread; their commands go through the pipeline that the
 * last configurator filled.
 */
public class Session implements CommandQueue {
	private final Bridge bridge;
	private volatile Pipeline pipeline;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Session");
			thread.setDaemon(true);
			return thread;
		}
	});

	public Session(Bridge bridge) {
		this.bridge = bridge;
		this.pipeline = new Pipeline(bridge);
	}

	public void setPipelineConfigurator(PipelineConfigurator configurator) {
		Pipeline configured = new Pipeline(bridge);
		configurator.configure(configured);
		pipeline = configured;
	}

	@Override
	public void post(final CommandTask task) {
		// The pipeline is captured at posting time, so a task posted before a reconfiguration
		// still runs against the old pipeline.
		final Pipeline target = pipeline;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				task.execute(target);
			}
		});
	}
}
