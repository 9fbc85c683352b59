/*
 * Runs work on virtual or platform threads according to spring.threads.virtual.enabled, read once
 * when the class is loaded. start launches a single thread, executor returns one shared pool
 * created on first use, executor(name, start) caches one pool per name and counter start, and
 * schedule runs a delayed task on the shared pool.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.extra.spring.SpringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.boot.autoconfigure.thread.Threading;
import org.springframework.core.env.Environment;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class VThreadUtils {

    /**
     * Fixed at class initialization, so later property changes have no effect here; isVirtual
     * instead asks the Environment on each call.
     */
    private static final boolean VIRTUAL_THREAD = enabledVirtualThread();

    private static ExecutorService executor;

    /**
     * Plain HashMap, read and written only inside the synchronized executor(name, start).
     */
    private static final Map<String, ExecutorService> NAMED_EXECUTORS = new HashMap<>();

    private static boolean enabledVirtualThread() {
        // A missing property gives the default "false", which Convert.toBool turns into a boolean.
        String enabled = SpringUtil.getProperty("spring.threads.virtual.enabled", String.valueOf(false));
        if (StrUtils.isEmpty(enabled)) {
            return false;
        }
        return Convert.toBool(enabled);
    }

    /**
     * 启动线程执行任务 通过 {@code spring.threads.virtual.enabled} 判断是否开启虚拟线程
     */
    public static Thread start(Runnable task) {
        if (VIRTUAL_THREAD) {
            return Thread.startVirtualThread(task);
        }
        Thread thread = new Thread(task);
        thread.start();
        return thread;
    }

    /**
     * 开启线程池 通过 {@code spring.threads.virtual.enabled} 判断是否开启虚拟线程
     */
    public static synchronized ExecutorService executor() {
        if (executor != null) {
            return executor;
        }
        if (VIRTUAL_THREAD) {
            executor = Executors.newVirtualThreadPerTaskExecutor();
        } else {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * 开启线程池 通过 {@code spring.threads.virtual.enabled} 判断是否开启虚拟线程
     */
    public static synchronized ExecutorService executor(String name, long start) {
        // The key joins name and counter start, e.g. "worker-" and 1 give "worker-#1", so the same
        // name with another start gets a separate pool.
        String key = name + "#" + start;
        ExecutorService named = NAMED_EXECUTORS.get(key);
        if (named != null) {
            return named;
        }
        if (VIRTUAL_THREAD) {
            // Threads are named with name plus a counter starting at start, e.g. worker-1,
            // worker-2 for name "worker-" and start 1.
            ThreadFactory factory = Thread.ofVirtual().name(name, start).factory();
            named = Executors.newThreadPerTaskExecutor(factory);
        } else {
            ThreadFactory factory = Thread.ofPlatform().name(name, start).factory();
            named = Executors.newCachedThreadPool(factory);
        }
        NAMED_EXECUTORS.put(key, named);
        return named;
    }

    /**
     * 延迟执行任务 通过 {@code spring.threads.virtual.enabled} 判断是否开启虚拟线程
     */
    public static void schedule(Runnable command, long delay) {
        executor().submit(() -> {
            // The delay is in milliseconds and is slept on a pool thread, which stays busy until
            // the command runs. An interrupt during the sleep does not stop the command from
            // running.
            ThreadUtil.safeSleep(delay);
            command.run();
        });
    }

    /**
     * 判断是否开启了虚拟线程
     */
    public static boolean isVirtual() {
        return Threading.VIRTUAL.isActive(SpringUtil.getBean(Environment.class));
    }
}
