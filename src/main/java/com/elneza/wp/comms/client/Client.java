/*
 * Runs one device client through startup, a single worker call and shutdown, tracked in a volatile
 * ThreadState that the caller and the worker thread share. startup() moves the state from IDLE to
 * STARTUP, runs the subclass's performStartup() and passes this Callable to Comms.runNow(). call()
 * runs performCall() on the worker and always returns the state to IDLE. shutdown() sets SHUTDOWN
 * and then waits for that IDLE, and the lifecycle state changes are made under the object's lock.
 */
package com.elneza.wp.comms.client;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.EntityBase;
import com.elneza.wp.comms.EntityConfig;

import java.util.concurrent.Callable;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class Client<F extends EntityConfig<?, F>> extends EntityBase<F> implements Callable<Void> {
	
	/**
	 * Volatile so that the polling loop in shutdown() sees the IDLE written in call()'s finally
	 * block.
	 */
	protected volatile ThreadState threadState = ThreadState.IDLE;

	/**
	 * Set only while call() runs, so that shutdown(true) has a thread to interrupt; it is null
	 * before and after.
	 */
	private volatile Thread workerThread;

	public Client(final F factoryConfig) {
		super(factoryConfig);
	}
	
	public ThreadState getState() {
		return this.threadState;
	}

	public void setState(ThreadState threadState) {
		this.threadState = threadState;
	}

	@Override
	public boolean isOpened() {
		// Only RUNNING counts as open, and within this class only setState() can set RUNNING.
		return this.threadState == ThreadState.RUNNING;
	}
	
	protected abstract void performStartup() throws ClientExecutionException;

	protected abstract void performCall() throws ClientExecutionException;

	protected abstract void performShutdown() throws ClientExecutionException;
	
	public final void startup() throws ClientExecutionException {
		synchronized (this) {
			// Checked only when assertions are enabled; otherwise startup() goes ahead from any
			// state.
			assert threadState == ThreadState.IDLE : "client.startup() but state =" + threadState.name;
			threadState = ThreadState.STARTUP;
		}
		// A failed performStartup() is only logged, so runNow() is still called.
		try {
			performStartup();
		} catch (ClientExecutionException e) {
			log.error(e.getMessage());
		}
		Comms.getInstance().runNow(this);
	}
	
	@Override
	public final Void call() throws ClientExecutionException {
		try {
			synchronized (this) {
				assert threadState == ThreadState.STARTUP : "client.performCall() but state =" + threadState.name;
			}
			workerThread = Thread.currentThread();

			try {
				performCall();
			} catch (Exception e) {
				// catch and continue
				log.error(e.getMessage());
			}
		} catch (Throwable e2) {
			// Reached only for throwables the inner handler does not catch, such as Errors; an
			// exception from performShutdown() leaves call() after the finally block runs.
			log.error("Unhandled:", e2);
			performShutdown();
		} finally {
			// Runs on every exit path, so a shutdown() waiting in its loop sees IDLE.
			workerThread = null;
			synchronized (this) {
				threadState = ThreadState.IDLE;
			}
		}
		return null;
	}
	
	public final void shutdown() {
		shutdown(false);
	}

	/**
	 * With interruptWorkerThread the thread running call() is interrupted, for a worker that may
	 * block in a device read.
	 */
	public final void shutdown(final boolean interruptWorkerThread) {
		synchronized (this) {
			// Already idle, so there is nothing to stop and no wait.
			if (threadState == ThreadState.IDLE) {
				return;
			}
			assert threadState == ThreadState.RUNNING || threadState == ThreadState.STARTUP;
			threadState = ThreadState.SHUTDOWN;
		}
		log.info(config.getDistinguisher() + " Client.shutdown()");
		final Thread theThread = workerThread;
		if (interruptWorkerThread && theThread != null && theThread.isAlive()) {
			theThread.interrupt();
		}
		// Polls every 100 ms until call() resets the state to IDLE, giving up after 30000 ms
		// (about 300 polls) even if the worker is still running.
		long startTime = System.currentTimeMillis();
		while (threadState != ThreadState.IDLE && System.currentTimeMillis() - startTime < 30000) {
			ThreadUtil.safeSleep(100);
		}
	}

	public boolean isShuttingDown() {
		return this.threadState == ThreadState.SHUTDOWN;
	}

	public enum ThreadState
	{
		IDLE ("Idle"),
		STARTUP ("Starting up"),
		RUNNING ("Running"),
		SHUTDOWN ("Shutting down"),
		SUSPENDING ("Suspending"),
		SUSPENDED ("Suspended");
		private String name;
		ThreadState(String name)
		{
			this.name = name;
		}
		@Override
		public String toString() {
			return name;
		}

	}

	public static final class ClientExecutionException extends Exception {
		private static final long serialVersionUID = 3689628082089046832L;

		/**
		 * Kept in its own field rather than passed to the superclass, and returned by the
		 * overridden getCause().
		 */
		private final Exception cause;

		public ClientExecutionException(String message) {
			this(message, null);
		}

		public ClientExecutionException(Exception cause) {
			// cause must not be null, because its message is read first.
			this(cause.getMessage(), cause);
		}

		public ClientExecutionException(String message, Exception cause) {
			super(message);
			this.cause = cause;
		}

		@Override
		public Exception getCause() {
			return cause;
		}
	}


}
