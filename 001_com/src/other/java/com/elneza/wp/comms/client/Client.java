/*
 * Runs one client through its lifecycle as a Callable: startup() moves IDLE to STARTUP, calls the
 * subclass's performStartup() and submits the client to Comms. Comms then runs call(), which wraps
 * performCall(). Whatever happens there, call() resets the state to IDLE in its finally block.
 * shutdown() flags SHUTDOWN and waits for that IDLE reset, so the state field is shared across
 * threads. State checks use assert and run only when assertions are enabled.
 */
package com.elneza.wp.comms.client;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.EntityBase;
import com.elneza.wp.comms.EntityConfig;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Client<F extends EntityConfig<?, F>> extends EntityBase<F> implements Callable<Void> {

	private static final Logger log = LoggerFactory.getLogger(Client.class);

	public enum State {
		IDLE("Idle"), STARTUP("Starting up"), RUNNING("Running"), SHUTDOWN("Shutting down"),
		SUSPENDING("Suspending"), SUSPENDED("Suspended");

		private String name;

		private State(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static final class ClientExecutionException extends Exception {

		private static final long serialVersionUID = 3689628082089046832L;

		private final Exception cause;

		public ClientExecutionException(String msg) {
			this(msg, null);
		}

		public ClientExecutionException(Exception cause) {
			this(cause.getMessage(), cause);
		}

		public ClientExecutionException(String msg, Exception cause) {
			super(msg);
			this.cause = cause;
		}

		@Override
		public Exception getCause() {
			return cause;
		}
	}

	/**
	 * Volatile so the polling loop in shutdown() and isOpened() see changes made on the thread
	 * running call().
	 */
	public volatile State state = State.IDLE;
	private long prio;

	public Client(F config) {
		super(config);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	@Override
	public boolean isOpened() {
		if (State.RUNNING == state) {
			return true;
		}

		return false;
	}

	public long getPrio() {
		return prio;
	}

	/**
	 * A later recharge gives a smaller value: recharging at time 1000 yields Long.MAX_VALUE-1000,
	 * and at 2000 yields Long.MAX_VALUE-2000, so earlier recharges rank higher.
	 */
	protected void rechargePrio() {
		prio = Long.MAX_VALUE - System.currentTimeMillis();
	}

	protected abstract void performStartup() throws ClientExecutionException;

	protected abstract void performCall() throws ClientExecutionException;

	protected abstract void performShutdown() throws ClientExecutionException;

	/**
	 * Requires IDLE. A startup failure is only logged, not thrown, and the client is scheduled
	 * anyway.
	 */
	public final void startup() throws ClientExecutionException {

		synchronized (this) {
			assert state == State.IDLE : "client.startup() but state =" + state.name;
			state = State.STARTUP;
		}

		try {
			performStartup();
		} catch (ClientExecutionException e) {
			log.error(e.getMessage());
		}

		// Still run: the polling handlers reopen an unconnected channel every cycle.
		Comms.getInstance().runNow(this);
	}

	@Override
	public final Void call() throws ClientExecutionException {
		try {
			synchronized (this) {
				assert state == State.STARTUP : "client.performCall() but state =" + (state.name);
			}

			try {
				performCall();
			} catch (ClientExecutionException e) {
				// A peer closing the connection counts as normal and is not logged; any other
				// failure message is logged as a warning.
				if (!"connection terminated by the other party".equals(e.getMessage())) {
					log.warn(e.getMessage());
				}
			}
		} catch (Throwable t) {
			log.error("Unhandled:", t);
			performShutdown();
		} finally {
			// Resetting to IDLE is what ends the wait loop in shutdown() and lets startup() run
			// again.
			synchronized (this) {
				state = State.IDLE;
			}
		}
		return null;
	}

	/**
	 * Returns once the state is IDLE or after 30000 ms, polling every 100 ms, so it can return
	 * while the client is still running.
	 */
	public final void shutdown() {
		synchronized (this) {
			assert state == State.RUNNING || state == State.STARTUP;

			state = State.SHUTDOWN;
		}
		log.debug("Client.shutdown()");
		long startTime = System.currentTimeMillis();
		while ((state != State.IDLE) && (System.currentTimeMillis() - startTime < 30000)) {
			ThreadUtil.safeSleep(100);
		}
	}

	public boolean isShuttingDown() {
		if (State.SHUTDOWN == state) {
			return true;
		}
		return false;
	}
}
