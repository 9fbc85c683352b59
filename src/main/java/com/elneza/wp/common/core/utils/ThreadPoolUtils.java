/*
 * Helpers for executor lifecycle and task error logging: an orderly shutdown with a bounded wait,
 * and a hook that surfaces exceptions held inside submitted futures.
 */
package com.elneza.wp.common.core.utils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * 线程池工具类
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ThreadPoolUtils {

    /**
     * Seconds to wait at each stage, so shutdownPool can block for up to twice this long.
     */
    private static final long OVERTIME = 120;

    /**
     * 停止线程池：先 shutdown，等待任务结束；超时则 shutdownNow
     */
    public static void shutdownPool(ExecutorService pool) {
        if (pool == null || pool.isShutdown()) {
            return;
        }
        pool.shutdown();
        try {
            // shutdown lets running and queued tasks finish. Only when the first wait runs out
            // does shutdownNow interrupt workers and drop queued tasks.
            if (!pool.awaitTermination(OVERTIME, TimeUnit.SECONDS)) {
                pool.shutdownNow();
                if (!pool.awaitTermination(OVERTIME, TimeUnit.SECONDS)) {
                    log.info("Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            pool.shutdownNow();
            // Restores the interrupt status so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 记录任务执行中的异常，包括 Future 中的异常
     */
    public static void logAfterExecute(Runnable runnable, Throwable throwable) {
        Throwable t = throwable;
        if (t == null && runnable instanceof Future<?> future) {
            try {
                // Tasks given to submit keep their exception in the Future instead of throwing, so
                // throwable arrives null. Checking isDone keeps get from blocking on an unfinished
                // task.
                if (future.isDone()) {
                    future.get();
                }
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                // Unwraps to the exception the task itself threw.
                t = ee.getCause();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
        if (t != null) {
            log.error(t.getMessage(), t);
        }
    }
}
