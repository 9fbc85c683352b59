/*
 * Holds one shared instance that keeps a registry of Physical endpoints, keyed by their config's
 * distinguisher string, and an executor on which Client tasks run. Callers get it through
 * getInstance, register or drop endpoints with addPhysical and removePhysical, and hand clients to
 * runNow. The pool starts with no threads and grows to 500 before any task waits in the queue.
 * Idle threads end after 60 seconds.
 */
package com.elneza.wp.comms;

import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.comms.EntityConfig;
import com.elneza.wp.comms.client.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Comms {
    private static Comms instance;
    private final ThreadPoolExecutor threadPool;
    private final ConcurrentHashMap<String, Physical> physicals;

    /**
     * task queue
     */
    private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(5000) {
        private static final long serialVersionUID = -6903933921423432194L;

        @Override
        public boolean offer(Runnable e) {
            // Refusing the offer makes the pool start new threads up to its maximum first
            return false; // once the maximum is reached, the rejection handler queues the task
        }
    };

    /**
     * reject policy handler
     */
    private RejectedExecutionHandler handler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            try {
                // blocking put into the queue
                executor.getQueue().put(r);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    };

    private Comms() {
        assert instance == null : "Can use only one method or another";
        this.threadPool = new ThreadPoolExecutor(
                0,
                500,
                60,
                TimeUnit.SECONDS,
                queue,
                handler);
        this.physicals = new ConcurrentHashMap<>();
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls build only one instance.
     */
    public static Comms getInstance() {
        synchronized (Comms.class) {
            if (instance == null) {
                instance = new Comms();
            }
        }
        return instance;
    }

    public List<Physical> getPhysicals() {
        return new ArrayList<>(physicals.values());
    }

    /**
     * Two configs with the same distinguisher map to the same entry.
     */
    public Physical findPhysical(EntityConfig<?, ?> config) {
        String key = config.getDistinguisher();
        return physicals.get(key);
    }

    public void addPhysical(Physical physical) {
        // With assertions disabled, a second endpoint with an equal distinguisher replaces the
        // first.
        assert findPhysical(physical.getConfig()) == null;
        String distinguisher = physical.getConfig().getDistinguisher();
        physicals.put(distinguisher, physical);
        assert findPhysical(physical.getConfig()) == physical;
    }

    public void removePhysical(Physical physical) {
        physicals.remove(physical.getConfig().getDistinguisher());
    }

    public void runNow(Client<?> client) {
        // submit keeps any exception the client throws inside the returned Future, which is
        // discarded here.
        sharedExecutor().submit(client);
    }

    public ExecutorService sharedExecutor() {
        // When VThreadUtils.isVirtual() is true, work goes to VThreadUtils.executor() and the
        // thread pool is left unused.
        if (VThreadUtils.isVirtual()) {
            return VThreadUtils.executor();
        }
        return threadPool;
    }
}
