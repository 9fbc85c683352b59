/*
 * Runs a client's work on a pooled worker thread. startup moves the state to STARTUP, runs the
 * subclass hook and submits the client to the shared async executor, whose call reaches runWorker.
 * runWorker runs performCall, logs failures and returns the state to IDLE in its finally block,
 * which is what shutdown waits for after setting SHUTDOWN. This class never assigns RUNNING, so
 * isOpened is true only once a subclass sets it.
 */
package com.elneza.wp.comms.client;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.comms.AsyncExecutorHolder;
import com.elneza.wp.comms.ClientBase;
import com.elneza.wp.comms.ClientConfig;

import java.util.concurrent.Callable;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class Client<F extends ClientConfig<?, F>> extends ClientBase<F> implements Callable {

    /**
     * Volatile so that shutdown's wait loop and isOpened see the worker's writes without taking
     * the lock.
     */
    protected volatile ThreadState threadState = ThreadState.IDLE;
    /**
     * Set only while runWorker executes, so shutdown has a thread to interrupt.
     */
    private Thread workerThread;

    public Client(final F config) {
        super(config);
    }

    public ThreadState getState() {
        return threadState;
    }

    @Override
    public boolean isOpened() {
        return threadState == ThreadState.RUNNING;
    }

    protected abstract void onStartup() throws ClientExecutionException;

    protected abstract void performCall() throws ClientExecutionException;

    protected abstract void handleUnhandledError() throws ClientExecutionException;

    public final void startup() throws ClientExecutionException {
        synchronized (this) {
            assert (threadState == ThreadState.IDLE) : "client.startup() but state =" + threadState.name;
            threadState = ThreadState.STARTUP;
        }
        try {
            // A failing startup hook is only logged; the client is still submitted below.
            onStartup();
        } catch (final ClientExecutionException e) {
            log.error(e.getMessage());
        }

        AsyncExecutorHolder.getInstance().submit(this);
    }

    // called within call() method
    public final Void runWorker() throws ClientExecutionException {
        workerThread = Thread.currentThread();
        try {
            synchronized (this) {
                assert (threadState == ThreadState.STARTUP) : "client.performCall() but state =" + threadState.name;
            }
            // Exceptions from performCall are logged here, so only Errors and other non-Exception
            // throwables reach the outer handler and handleUnhandledError.
            try {
                performCall();
            } catch (final Exception e) {
                log.error(e.getMessage());
            }

        } catch (final Throwable t) {
            log.error("Unhandled:", t);
            handleUnhandledError();
        } finally {
            // Returning to IDLE here, after success or failure, is what ends shutdown's wait loop.
            workerThread = null;
            synchronized (this) {
                threadState = ThreadState.IDLE;
            }
        }
        return null;
    }

    public final void shutdown(final boolean interruptWorkerThread) {
        synchronized (this) {
            assert (threadState == ThreadState.RUNNING || threadState == ThreadState.STARTUP);
            threadState = ThreadState.SHUTDOWN;
        }
        log.info("{} Client.shutdown()", this.config.getDistinguisher());
        if (interruptWorkerThread) {
            // Reads the field once, so runWorker clearing it concurrently cannot null it between
            // the check and the interrupt.
            final Thread theThread = workerThread;
            if (theThread != null && theThread.isAlive()) {
                theThread.interrupt();
                log.debug("{} interrupted worker thread", this.config.getDistinguisher());
            }
        }
        // Polls in 100 ms steps for runWorker to set IDLE and gives up after 30 seconds without
        // raising an error.
        final long start = System.currentTimeMillis();
        while (threadState != ThreadState.IDLE && System.currentTimeMillis() - start < 30_000) {
            ThreadUtil.safeSleep(100L);
        }
    }

    public boolean isShuttingDown() {
        return threadState == ThreadState.SHUTDOWN;
    }

    @Override
    public Object call() throws Exception {
        return runWorker();
    }

    public static final class ClientExecutionException extends Exception {
        private static final long serialVersionUID = 3689628082089046832L;
        private final Exception cause;

        public ClientExecutionException(final String message) {
            this(message, null);
        }

        /**
         * Takes the cause's message as its own, so a null cause throws NullPointerException here.
         */
        public ClientExecutionException(final Exception cause) {
            this(cause.getMessage(), cause);
        }

        public ClientExecutionException(final String message, final Exception cause) {
            super(message);
            this.cause = cause;
        }

        /**
         * Returns the stored Exception, since super(message) leaves Throwable's own cause unset.
         */
        @Override
        public Exception getCause() {
            return cause;
        }
    }

    public enum ThreadState {
        IDLE("Idle"),
        STARTUP("Starting up"),
        RUNNING("Running"),
        SHUTDOWN("Shutting down"),
        SUSPENDING("Suspending"),
        SUSPENDED("Suspended");

        /**
         * Display text returned by toString and used in the assertion messages.
         */
        private String name;

        private ThreadState(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

}
